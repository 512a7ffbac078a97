/*
 * Shows a brief screen that appears over the lock screen and turns the display on, then closes
 * itself about three seconds after creation.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import uni.dcloud.io.uniplugin_module.R;

public class TempActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Flags are added before super.onCreate and setContentView so the window shows over the
        // keyguard from its first frame.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        // After 3000 ms the runnable only sends message 0, and handling it closes the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        },3*1000);
        System.out.println("==========================TempActivity onCreate=====================");
    }

    /**
     * Built during field setup, so it binds to the looper of the thread creating the activity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the activity, whatever its code.
            finish();
            System.out.println("================== 页面消失销毁 ==================");
        }
    };
}
