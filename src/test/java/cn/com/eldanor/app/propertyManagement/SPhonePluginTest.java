/*
 * Tests the SPhone plugin together with the SIP core. login must answer success, store the user,
 * UUID, tenant and server in the default preferences, and start SipService, which the helper then
 * creates as Android would and waits for. After login, an incoming call opens DialogActivity when
 * permissions are granted, first asks for any that are missing, and posts a notification when the
 * screen is off. Logout, the listener count across a repeated login and the activity's
 * destruction, and the removal of auth info when the service goes are covered too.
 */
package cn.com.eldanor.app.propertyManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SPhonePluginTest extends AppTest {
    /**
     * Set only by login; a test may already have destroyed it, which the check in stopSipService
     * allows for.
     */
    private ServiceController<SipService> sipService;

    @After
    public void stopSipService() {
        if (SipService.isReady()) {
            sipService.destroy();
        }
    }

    /** SPhone.login, then Android creates the SIP service it started and 3 s go by. */
    private String login(String username) throws Exception {
        String answer = call("SPhone", "login", "{\"username\":\"" + username + "\"}");
        // The plugin starts the service through the activity, and Robolectric only records the
        // intent, so the service is created from that same intent.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(SipService.class.getName(), started.getComponent().getClassName());
        sipService = Robolectric.buildService(SipService.class, started).create();
        // Waits in real time, up to 100 × 20 ms = 2 s, until MainActivity clears mWaitThread; the
        // loopers are then drained, 3 s of main-looper time pass, and they are drained again for
        // what that delay posted.
        for (int i = 0; i < 100 && field("mWaitThread") != null; i++) {
            Thread.sleep(20);
        }
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idle();
        return answer;
    }

    /**
     * Reads a private MainActivity field, where AppTest.field reads Bridge fields.
     */
    private Object field(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginStoresTheUserStartsTheSipServiceAndHandlesCalls() throws Exception {
        String answer = login("13900000001");

        // The answer holds both the success flag and the message.
        assertTrue(answer, answer.contains("\"success\":true") && answer.contains("\"message\":\"调用成功\""));
        assertEquals("13900000001", preferences().getString("UserName", null));
        assertEquals("YOUR_UUID", preferences().getString("UUID", null));
        assertEquals("T0020", preferences().getString("TenantCode", null));
        // Login also stores the base URL of the HTTP server.
        assertEquals("https://203.0.113.1", preferences().getString("HttpServer", null));
        assertTrue(activity.isInitPhone);
    }

    @Test
    public void aRefusedAccessTokenStoresNothingAndLeavesCallsUnhandled() throws Exception {
        // An empty username gets its access token refused.
        login("");
        shadowOf(activity).grantPermissions(CALL_PERMISSIONS);

        // Even with permissions granted, the call opens no screen, because login stored nothing
        // and set up no phone.
        SipCoreManager.getLc().receiveCall("门口机", "D4-21-1", false);

        assertNull(preferences().getString("UUID", null));
        assertFalse(activity.isInitPhone);
        assertNull(nextStarted(DialogActivity.class));
    }

    @Test
    public void logoutStopsTheSipService() throws Exception {
        login("13900000001");

        String answer = call("SPhone", "logout", "{}");

        assertTrue(answer, answer.contains("\"success\":true"));
        // Logout stops SipService through the activity.
        assertEquals(SipService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void anIncomingCallOpensTheCallScreenWhenPermissionsAreGranted() throws Exception {
        login("13900000001");
        shadowOf(activity).grantPermissions(CALL_PERMISSIONS);

        SipCoreManager.getLc().receiveCall("门口机", "D4-21-1", false);

        Intent screen = nextStarted(DialogActivity.class);
        // The screen's name extra prefixes the caller name.
        assertEquals("Incoming call from 门口机", screen.getStringExtra("name"));

        // A result of isFinish false makes MainActivity open the call screen again.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("isFinish", false));
        assertNotNull(nextStarted(DialogActivity.class));
    }

    @Test
    public void anIncomingCallAsksForMissingPermissionsFirst() throws Exception {
        login("13900000001");
        // new int[1] holds 0, which is PERMISSION_GRANTED, so this is a granted result for an
        // unrelated request code, and it must not open a screen.
        activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA}, new int[1]);
        assertNull(nextStarted(DialogActivity.class));

        SipCoreManager.getLc().receiveCall("门口机", "D4-21-1", false);

        // Without the call permissions, the call requests them with PERMISSION_REQUEST_ALL instead
        // of opening the screen.
        assertNull(nextStarted(DialogActivity.class));
        assertEquals(MainActivity.PERMISSION_REQUEST_ALL, shadowOf(activity).getLastRequestedPermission().requestCode);
        // new int[4] grants all four permissions for that request, and the waiting call's screen
        // then opens.
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_ALL, CALL_PERMISSIONS, new int[4]);
        assertNotNull(nextStarted(DialogActivity.class));
    }

    @Test
    public void anIncomingCallWithTheScreenOffPostsANotification() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        login("13900000001");
        // A non-interactive screen makes the call post a notification rather than a screen.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        SipCoreManager.getLc().receiveCall("门口机", "D4-21-1", false);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100);
        assertEquals("收到一条来电", shadowOf(notification).getContentText());
        PendingIntent tap = notification.contentIntent;
        // Tapping the notification opens DialogActivity.
        assertEquals(DialogActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDestroyedAppHandlesNoCallsAndLoginAgainListensOnce() throws Exception {
        login("13900000001");
        int listening = listeners();
        // A second login for the same user, followed by its 3 s, keeps the listener count
        // unchanged, so the activity listens only once.
        call("SPhone", "login", "{\"username\":\"13900000001\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(listening, listeners());

        controller.pause().stop().destroy();
        // Destroying the activity removes its listener, so the call after that opens nothing.
        assertEquals(listening - 1, listeners());
        shadowOf(activity).grantPermissions(CALL_PERMISSIONS);
        SipCoreManager.getLc().receiveCall("门口机", "D4-21-1", false);
        assertNull(nextStarted(DialogActivity.class));
    }

    @Test
    public void anUnregisteredAccountLosesItsAuthInfo() throws Exception {
        login("13900000001");
        LinphoneCore lc = SipCoreManager.getLc();
        // The identity is the logged-in user at the SIP server that login stored.
        String identity = "sip:13900000001@203.0.113.1";
        assertNotNull(lc.findAuthInfo(identity, "203.0.113.1", "203.0.113.1"));

        // Destroying the service unregisters the account, and its auth info goes with it.
        sipService.destroy();

        assertNull(lc.findAuthInfo(identity, "203.0.113.1", "203.0.113.1"));
    }
}
