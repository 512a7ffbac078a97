/*
 * Tests the JPush plugin as the web layer calls it through the bridge, reading each answer from
 * the last JavaScript the bridge evaluated. It covers the registration ID before and after init,
 * clearing posted notifications, and the badge number kept in JPushInterface.preferences. A tapped
 * notification's broadcast to JPushReceiver must open MainActivity with the title and alert as
 * extras.
 */
package cn.com.eldanor.app.propertyManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JPushPluginTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theRegistrationIdComesWithInit() throws Exception {
        // Before init the ID is present as an empty string rather than missing.
        assertTrue(call("JPush", "getRegistrationID", "{}").contains("\"registrationId\":\"\""));

        call("JPush", "init", "{}");

        // After init the ID is one or more word characters.
        assertTrue(call("JPush", "getRegistrationID", "{}").matches(".*\"registrationId\":\"\\w+\".*"));
    }

    @Test
    public void clearAllNotificationRemovesThePostedOnes() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications need a channel on this API level, and the builder below posts to this
        // channel's id.
        manager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_HIGH));
        manager.notify(7, new Notification.Builder(app, "push").setSmallIcon(R.mipmap.ic_launcher).build());

        call("JPush", "clearAllNotification", "{}");

        // The shadow's size counts the notifications still posted, so zero means id 7 was removed.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void theBadgeIsSetKeptWithoutANumberAndReset() throws Exception {
        call("JPush", "setApplicationIconBadgeNumber", "{\"number\":5}");
        assertEquals(5, JPushInterface.preferences(app).getInt("badge", -1));

        // Without a number the call still succeeds and the stored badge stays at 5.
        assertTrue(call("JPush", "setApplicationIconBadgeNumber", "{}").contains("\"success\":true"));
        assertEquals(5, JPushInterface.preferences(app).getInt("badge", -1));

        call("JPush", "resetBadge", "{}");
        assertEquals(0, JPushInterface.preferences(app).getInt("badge", -1));
    }

    @Test
    public void aTappedNotificationOpensMainActivityWithItsTitleAndText() {
        // setClass delivers the broadcast to JPushReceiver directly, with the title and alert a
        // tapped notification carries.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setClass(app, JPushReceiver.class)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "物业通知").putExtra(JPushInterface.EXTRA_ALERT, "明天停水");

        app.sendBroadcast(opened);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = nextStarted(MainActivity.class);
        assertEquals("物业通知", started.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
        assertEquals("明天停水", started.getStringExtra("cn.jpush.android.ALERT"));
        // The flags are compared whole, so exactly these two are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
    }
}
