/*
 * Hosts the Capacitor web bridge, registers the native plugins, and turns SIP call events and
 * payment returns into UI. Payment results arrive by three routes: a returning URI carrying
 * errCode, a "isWechatPay" flag on the intent, or extras in onActivityResult. Each is forwarded to
 * JavaScript as a "paymentResult" event through the "Pay" plugin. Calling initPhone starts
 * SipService, polls until it is ready, and then attaches a Linphone listener after 2 s; at the
 * same time an access-token request saves the account settings and, 3 s after success, sets
 * isInitPhone so that incoming calls are handled. An incoming call opens DialogActivity with
 * request code 0, or posts a notification when the screen is off, and isOpenDialog stops a second
 * dialog from starting while one is open.
 */
package cn.com.eldanor.app.propertyManagement;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import cn.jiguang.api.utils.JCollectionAuth;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.gnete.upbc.cashier.GneteEnv;
import com.gnete.upbc.cashier.GnetePayConfig;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipService;
import com.sipphone.sdk.access.WebApiConstants;
import com.sipphone.sdk.access.WebReponse;
import com.sipphone.sdk.access.WebUserApi;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

public class MainActivity extends BridgeActivity {

    /**
     * Request code given to requestPermissions; onRequestPermissionsResult acts only on this code.
     */
    public static final int PERMISSION_REQUEST_ALL = 1;
    private Handler mHandler ;
    private ServiceWaitThread mWaitThread;
    /**
     * True when the screen was interactive at onCreate, and read again on each incoming call; it
     * decides between opening the dialog directly and posting a notification.
     */
    private boolean isActive;
    /**
     * Last dialog intent passed to openDialogActivity, kept so onRequestPermissionsResult can
     * start it once the permission prompt returns.
     */
    private Intent mIntent;
    /**
     * Stays false until 3 s after a successful token response; while false, incoming calls are not
     * turned into a dialog or notification.
     */
    public boolean isInitPhone = false;
    private LinphoneCoreListenerBase mListener;
    /**
     * Message of the most recent call, reused to reopen the dialog when it returns without
     * isFinish.
     */
    private String showMessage = "";
    /**
     * Set when a dialog is started and cleared only when onActivityResult sees request code 0.
     */
    private boolean isOpenDialog = false;
    /**
     * Starts true and is cleared whenever a dialog is requested or a notification posted, and
     * nothing here sets it back. The StreamsRunning branch can therefore open the dialog only
     * until the first dialog or notification.
     */
    private boolean hasOnCall = true;
    /**
     * Account settings sent with the token request and saved to preferences on success; initPhone
     * replaces mUsername.
     */
    String mHttpServer = "https://203.0.113.1";
    String mUsername = "13800000000";
    String mUUID = "YOUR_UUID";
    String mTenantCode = "T0020";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JCollectionAuth.setAuth(this, false);
        GnetePayConfig.builder().createWXAPI(this, "YOUR_WECHAT_APP_ID");

        GnetePayConfig.builder().env(GneteEnv.PRO);

        // Plugins are registered before super.onCreate because BridgeActivity builds the bridge
        // from the registered plugins inside that call.
        registerPlugin(PayPlugin.class);
        registerPlugin(SPhonePlugin.class);
        registerPlugin(JPushPlugin.class);
        registerPlugin(PhoneCallPlugin.class);

        // 安卓判断屏幕锁屏定义
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20; older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isActive = powerManager.isInteractive();
        } else {
            isActive = powerManager.isScreenOn();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the onResume that follows read payment data from the
        // newest intent rather than the launch intent.
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // errCode "0000" maps to "success"; any other value, including a missing one, maps to
        // "fail".
        if(getIntent().getData() != null){
            Uri uri = this.getIntent().getData();
            if("backfromalipay".equals(uri.getHost())){
                String errCode = uri.getQueryParameter("errCode");

                // The data is cleared before notifying so a later onResume does not report the
                // same result again.
                getIntent().setData(null);
                JSObject resultData = new JSObject();
                resultData.put("status", "0000".equals(errCode) ? "success" : "fail");
                // 支付结果
                ((PayPlugin)getBridge().getPlugin("Pay").getInstance())
                        .notifyListeners("paymentResult", resultData);
            }
        }

        // Removing the flag keeps later resumes from resending; status is forwarded as-is and may
        // be null.
        if(getIntent().getBooleanExtra("isWechatPay",false)) {
            String status = getIntent().getStringExtra("status");
            getIntent().removeExtra("isWechatPay");
            JSObject resultData = new JSObject();
            resultData.put("status", status);
            // 支付结果
            ((PayPlugin)getBridge().getPlugin("Pay").getInstance())
                    .notifyListeners("paymentResult", resultData);

            System.out.println(status);
        }

    }
    /**
     * Request code 0 always clears isOpenDialog, even when data is null. A result with null data
     * or no extras is only logged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0) isOpenDialog = false;
        Log.e("request_info", requestCode + "-" + resultCode + "---");
        if (data != null && data.getExtras() != null){
            // requestCode 0 is the call dialog's result; any other is a payment's
            if(requestCode == 0) {
                // A missing isFinish reads as false, so the dialog is reopened with the last
                // showMessage unless it explicitly reported finishing.
                if(!data.getExtras().getBoolean("isFinish")) {
                    Intent intent = new Intent(this, DialogActivity.class);
                    intent.putExtra("isActive",true);
                    intent.putExtra("name",showMessage);
                    openDialogActivity(intent);
                }
                return;
            }
            String payResult = data.getExtras().getString("pay_result");
            JSObject resultData = new JSObject();
            resultData.put("status", payResult);
            // 支付结果
            ((PayPlugin)getBridge().getPlugin("Pay").getInstance())
                    .notifyListeners("paymentResult", resultData);
            System.out.println(payResult);
        }
    }

    /**
     * Records the intent and clears hasOnCall, then starts the dialog only on Android M or later
     * with every permission granted. If a permission is missing, the request goes out and
     * onRequestPermissionsResult starts mIntent later.
     */
    private void openDialogActivity(Intent intent) {
        mIntent = intent;
        hasOnCall = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkAndRequestPermission(this)) {
            if(!isOpenDialog) {
                isOpenDialog = true;
                this.startActivityForResult(intent,0);
            }
        }
    }

    /**
     * mHandler must exist before the wait thread starts, because that thread posts onServiceReady
     * back through it.
     */
    private void initCallService() {
        mHandler = new Handler();
        if (SipService.isReady()) {
            onServiceReady();
        } else {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, SipService.class));
            mWaitThread = new ServiceWaitThread();
            mWaitThread.start();
        }
    }
    /**
     * Makes the service bring MainActivity forward on an incoming call; the call listener is
     * attached 2 s later.
     */
    private void onServiceReady() {
        SipService.instance().setActivityToLaunchOnIncomingReceived(MainActivity.class);
        // 延迟注册通话监听
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initCallListener();
            };
        }, 2000);
    }


    private void initCallListener()
    {
        // Detaches any earlier listener so that repeated initialisation leaves only one attached.
        removeCallListener();
        mListener = new LinphoneCoreListenerBase()
        {
            @Override
            public void registrationState(LinphoneCore lc,
                                          LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate,
                                          String smessage) {
                //停止后，自己删除认证信息
                if(cstate.equals(LinphoneCore.RegistrationState.RegistrationCleared)){
                    if (lc != null) {
                        LinphoneAuthInfo lAuthInfo = lc.findAuthInfo(cfg.getIdentity(), cfg.getRealm(), cfg.getDomain());
                        if (lAuthInfo != null) {
                            lc.removeAuthInfo(lAuthInfo);
                        }
                    }
                }
            }
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call,
                                  LinphoneCall.State cstate, String message) {

                Log.e("call_info",cstate + "---");
                if (cstate == LinphoneCall.State.IncomingReceived) {
                    if(isInitPhone) {
                        // The screen state is read again at ring time because it may have changed
                        // since onCreate.
                        isActive = ((PowerManager) getSystemService(POWER_SERVICE)).isInteractive();
                        lc.transferCall(lc.getCurrentCall(),"D4-21-1@203.0.113.2");
                        Intent intent = new Intent(MainActivity.this, DialogActivity.class);
                        intent.putExtra("isActive",true);
                        intent.putExtra("name", message);

                        // Remembered so that onActivityResult can reopen the dialog with the same
                        // caller text.
                        showMessage = message;
                        if (isActive) {
                            openDialogActivity(intent);
                        } else {
                            hasOnCall = false;
                            // NEW_TASK and CLEAR_TASK make tapping the notification start
                            // DialogActivity in a fresh task; FLAG_IMMUTABLE satisfies the Android
                            // 12 rule that every PendingIntent declare its mutability.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            PendingIntent pi = PendingIntent.getActivity(MainActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                            // Below Android O this returns a null channel id; channels do not
                            // exist there, so the compat builder ignores it.
                            String channelId = createNotificationChannel("my_channel_ID", "my_channel_NAME", NotificationManager.IMPORTANCE_HIGH);
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainActivity.this, channelId)
                                    .setContentTitle("通知")
                                    .setContentText("收到一条来电")
                                    .setContentIntent(pi)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setAutoCancel(true);

                            // Fixed id 100, so each new call notification replaces any earlier one
                            // still showing.
                            NotificationManagerCompat.from(MainActivity.this).notify(100, mBuilder.build());
                        }

                    }

                } else if (cstate == LinphoneCall.State.StreamsRunning) {
                    if(hasOnCall) {
                        Intent intent = new Intent(MainActivity.this, DialogActivity.class);
                        intent.putExtra("isActive", true);
                        intent.putExtra("name", message);
                        showMessage = message;
                        // The 3 s delay gives the media streams time to run before the dialog
                        // opens.
                        new Handler().postDelayed(() -> openDialogActivity(intent),3000);
                    }

                }
            }
        };
        // If the core manager is already destroyed, no listener is attached and call events go
        // unhandled.
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(mListener);
        }
    }
    @Override
    public void onDestroy() {
        Log.e("finish_info","----");
        // Detaching here stops the core from calling back into a destroyed activity.
        removeCallListener();

        super.onDestroy();
    }

    private void removeCallListener() {
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null && mListener != null) {
            lc.removeListener(mListener);
        }
    }

    /**
     * Polls readiness every 30 ms; an interrupt ends the thread with a RuntimeException, and
     * onServiceReady is then never posted.
     */
    private class ServiceWaitThread extends Thread {
        public void run() {
            while (!SipService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            // Drops the activity's reference once the ready callback has been posted.
            mWaitThread = null;
        }
    }

    /**
     * Creating a channel that already exists with the same id is allowed, so calling this on every
     * notification is harmless.
     */
    private String createNotificationChannel(String channelId, String channelName, int level) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, level);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            return channelId;
        } else {
            return null;
        }
    }

    /**
     * Collects each of the four permissions not yet granted and returns true only when none is
     * missing. Otherwise it requests the missing ones and returns false. For example, with only
     * CAMERA and RECORD_AUDIO missing, a two-element array is requested. The context must be an
     * Activity because of the cast.
     */
    public static boolean checkAndRequestPermission(Context context) {
        List<String> lPermissions = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            lPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            lPermissions.add(Manifest.permission.CAMERA);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            lPermissions.add(Manifest.permission.WAKE_LOCK);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            lPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if(lPermissions.isEmpty())
            return true;
        String[] lPermissionsArray = new String[lPermissions.size()];
        for (int i = 0; i < lPermissions.size(); i++) lPermissionsArray[i] = lPermissions.get(i);

        ActivityCompat.requestPermissions((Activity) context, lPermissionsArray, PERMISSION_REQUEST_ALL);
        return false;
    }

    /**
     * Entry point used by SPhonePlugin.login.
     */
    public void initPhone(String uName){
        mUsername = uName;
        setDialogInfo();
    }

    /**
     * Starts the SIP service and requests an access token. Only an HTTP 200 response saves the
     * four settings and, 3 s later, sets isInitPhone; a null or non-200 result leaves calls
     * ignored.
     */
    private void setDialogInfo(){
        initCallService();

        WebUserApi webUserApi = new WebUserApi(MainActivity.this);
        webUserApi.setOnAccessTokenListener(new WebUserApi.onAccessTokenListener() {
            @Override
            public void onPreAccessToken() {
            }

            @Override
            public void onPostAccessToken(WebReponse result) {
                SharedPreferences myData;
                if (result != null){
                    if (result.getStatusCode() == 200){
                        myData = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = myData.edit();

                        editor.putString("UserName", mUsername);
                        editor.putString("UUID", mUUID);
                        editor.putString("TenantCode", mTenantCode);
                        editor.putString("HttpServer", mHttpServer);
                        editor.commit();

                        new Handler().postDelayed(() -> isInitPhone = true, 3000);
                    }
                }
            }
        });
        // The server must be set before accessToken so the request goes to mHttpServer.
        WebApiConstants.setHttpServer(mHttpServer);
        webUserApi.accessToken(mUUID, mUsername);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are not inspected: any response to PERMISSION_REQUEST_ALL starts the
        // pending mIntent, unless a dialog is already open.
        if(requestCode == PERMISSION_REQUEST_ALL && !isOpenDialog) {
            isOpenDialog = true;
            this.startActivityForResult(mIntent,0);
        }
    }
}
