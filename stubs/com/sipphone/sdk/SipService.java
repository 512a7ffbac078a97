/*
 * Stand-in for the SIP SDK's phone service (not served): an Android service that is ready while it is created and
 * holds the SIP core manager for that time. When a call comes in it brings up the activity it was given.
 */
package com.sipphone.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class SipService extends Service {

    private static SipService instance;
    private Class<? extends Activity> incomingActivity;

    public static boolean isReady() {
        return instance != null;
    }

    public static SipService instance() {
        if (instance == null) {
            throw new IllegalStateException("SipService is not created");
        }
        return instance;
    }

    public void setActivityToLaunchOnIncomingReceived(Class<? extends Activity> activity) {
        incomingActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SipCoreManager.create();
        SipCoreManager.getLc().addListener(new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                if (state == LinphoneCall.State.IncomingReceived && incomingActivity != null) {
                    startActivity(new Intent(SipService.this, incomingActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        SipCoreManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
