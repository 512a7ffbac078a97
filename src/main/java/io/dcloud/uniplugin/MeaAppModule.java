/*
 * Exposes JavaScript-callable methods to a uni-app page: one passes the original context to
 * TgSystem.setTopApp, one reports whether overlay drawing is permitted, and one wakes the screen
 * and lifts the lock screen. Each reads system services from the current SDK instance's context at
 * call time, and none keeps state between calls.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class MeaAppModule extends UniModule {
    private static String LOCK_TAG = "unLock";

    @UniJSMethod(uiThread = true)
    public void setTopApp() {
        TgSystem.setTopApp(mUniSDKInstance.getOriginalContext());
    }

    /**
     * Runs off the UI thread and returns the boolean straight to the JavaScript caller.
     */
    @UniJSMethod(uiThread = false)
    public boolean canDrawOverlays() {
        return Settings.canDrawOverlays(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = true)
    public void wakeupAndUnlock(Activity activity) {
        //获取电源管理器对象
        //判断时候锁屏
        try {
            PowerManager pm = (PowerManager) mUniSDKInstance.getContext().getSystemService(Context.POWER_SERVICE);
            WakeLock wl;
            // The screen is woken only when it is off; otherwise the wake-lock step is skipped.
            if (!pm.isScreenOn()) {
                wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOCK_TAG);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, so releasing right
                // away still leaves it lit.
                wl.acquire();  //点亮屏幕
                wl.release();  //任务结束后释放
            }
            //解锁
            KeyguardManager km = (KeyguardManager) mUniSDKInstance.getContext().getSystemService(Activity.KEYGUARD_SERVICE);
            //判断时候需要解锁
            boolean showLock = km.isKeyguardLocked();
            // The keyguard is disabled only when it is currently locked.
            if (showLock) {
                KeyguardLock kl = km.newKeyguardLock(LOCK_TAG);
                kl.disableKeyguard();  //解锁
            }

        } catch (Exception ex) {
            System.err.println("点亮屏幕和解锁异常：" + ex.getMessage());
            ex.printStackTrace();
        }

    }

}
