/*
 * Tests MeaAppModule as the uni host drives it, creating a module through UniSDKInstance for each
 * JavaScript call, together with TempActivity, which setTopApp launches. It checks that
 * canDrawOverlays answers what Settings says and that setTopApp starts TempActivity as a new task.
 * TempActivity must carry the lock-screen window flags and finish after 3 s. wakeupAndUnlock must
 * take a waking wake lock only for a screen that is off, and disable the keyguard only when it is
 * locked.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager.LayoutParams;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** The module as the uni host creates it and calls its JavaScript methods. */
@RunWith(RobolectricTestRunner.class)
public class MeaAppModuleTest {
    private final Activity page = Robolectric.setupActivity(Activity.class);
    /**
     * The page is both the context and the activity of the host instance.
     */
    private final UniSDKInstance host = new UniSDKInstance(page, page);

    private Object callFromJs(String method, Object... args) throws ReflectiveOperationException {
        // A new module is created for each call, and the main looper is idled so that work the
        // method posted has run before the answer is checked.
        Object answer = host.callMethod(host.createModule(MeaAppModule.class), method, args);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void setTopAppStartsTempActivityAsANewTask() throws Exception {
        callFromJs("setTopApp");

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(TempActivity.class.getName(), started.getComponent().getClassName());
        // Only the NEW_TASK bit is checked, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void tempActivityShowsOverTheLockScreenAndFinishesAfterThreeSeconds() {
        TempActivity temp = Robolectric.setupActivity(TempActivity.class);
        int overLockScreen = LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD
                | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with the four flags ignores any other window flags.
        assertEquals(overLockScreen, temp.getWindow().getAttributes().flags & overLockScreen);

        // Still open at 2900 ms and finishing 100 ms later, so the delay is 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(temp.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(temp.isFinishing());
    }

    @Test
    public void canDrawOverlaysAnswersWhatAndroidSays() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // callMethod returns Object, so the boxed Boolean is compared.
        assertEquals(true, callFromJs("canDrawOverlays"));
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(false, callFromJs("canDrawOverlays"));
    }

    @Test
    public void wakeupAndUnlockWakesAScreenThatIsOff() throws Exception {
        PowerManager power = (PowerManager) page.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsScreenOn(true);
        callFromJs("wakeupAndUnlock", page);
        // A screen that is on gets no wake lock.
        assertNull(ShadowPowerManager.getLatestWakeLock());

        shadowOf(power).setIsScreenOn(false);
        callFromJs("wakeupAndUnlock", page);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock's flags are read reflectively from its mFlags field.
        int flags = ReflectionHelpers.getField(wakeLock, "mFlags");
        assertEquals(PowerManager.ACQUIRE_CAUSES_WAKEUP, flags & PowerManager.ACQUIRE_CAUSES_WAKEUP);
        // The lock was acquired once and is no longer held by the time the call returns.
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void wakeupAndUnlockDisablesAKeyguardThatIsLocked() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) page.getSystemService(Context.KEYGUARD_SERVICE);
        callFromJs("wakeupAndUnlock", page);
        // An unlocked keyguard leaves the lock enabled.
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());

        shadowOf(keyguard).setKeyguardLocked(true);
        callFromJs("wakeupAndUnlock", page);
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }
}
