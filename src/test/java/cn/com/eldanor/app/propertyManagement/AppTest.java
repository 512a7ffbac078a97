package cn.com.eldanor.app.propertyManagement;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.sipphone.sdk.SipCoreManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity as Android does and calls its plugins as the web layer does, through the bridge. */
abstract class AppTest {
    /**
     * The permissions the call screen needs. Tests grant them so that any screen that fails to
     * open is down to the call handling.
     */
    static final String[] CALL_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.WAKE_LOCK, Manifest.permission.RECORD_AUDIO};
    ActivityController<MainActivity> controller;
    MainActivity activity;
    private int callbackId;

    @Before
    public void startApp() {
        // MainActivity's bridge reads the current WebView package during setup, so one is set
        // before the activity is built.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Sends a plugin call through the bridge and answers what reached the web side last. */
    String call(String pluginId, String methodName, String options) throws ReflectiveOperationException {
        Bridge bridge = activity.getBridge();
        // Pre-increment gives every message a fresh id, starting at 1. options is pasted in as raw
        // JSON, so callers pass "{}" rather than an empty string. Names are not escaped.
        String message = "{\"type\":\"message\",\"callbackId\":\"" + ++callbackId + "\",\"pluginId\":\"" + pluginId
                + "\",\"methodName\":\"" + methodName + "\",\"options\":" + options + "}";
        ((MessageHandler) field(bridge, "msgHandler")).postMessage(message);
        // The plugin runs on the bridge's own thread, so its answer exists only after idle().
        idle();
        return shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
    }

    /** Runs what is due on the bridge's plugin thread, then on the main looper. */
    void idle() throws ReflectiveOperationException {
        // The plugin thread goes first because what it posts back to the web side runs on the main
        // looper.
        Looper plugins = ((HandlerThread) field(activity.getBridge(), "handlerThread")).getLooper();
        shadowOf(plugins).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of this class that the app started, past any other. */
    Intent nextStarted(Class<?> type) {
        // Consumes every start it passes, including those of other classes. Answers null once the
        // queue is empty.
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null && type.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }

    /** How many listeners the SIP core tells of calls. */
    static int listeners() {
        // listeners is a private field of the SIP core.
        return ReflectionHelpers.<java.util.List<?>>getField(SipCoreManager.getLc(), "listeners").size();
    }

    static Object field(Bridge bridge, String name) throws ReflectiveOperationException {
        // Only looks up fields declared by Bridge itself, not by its superclasses.
        Field field = Bridge.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(bridge);
    }
}
