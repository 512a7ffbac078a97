/*
 * Drives MeaAppModule through UniSDKInstance.callMethod and the acsSphone module through its
 * IndexKt functions, then prints each result. After each call that may start something, started()
 * empties the services and activities Robolectric recorded on the page, so each printed list holds
 * only what began since the previous print. The main looper is idled before reading results: right
 * after the module calls, for one second after SipService is created, and for 300 ms after
 * showInCallModelByJs. The host activity, context and devicesList are set before the first IndexKt
 * call, as AcsSphoneTest's @Before sets them.
 */
import static io.dcloud.uniapp.extapi.ExtApiKt.setStorageSync;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipService;

import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.uniplugin.MeaAppModule;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSArray;
import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSJSONObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import uts.sdk.modules.acsSphone.AcsInfo;
import uts.sdk.modules.acsSphone.IndexKt;
import uts.sdk.modules.acsSphone.WebAppHostWrapperJSONObject;

/**
 * Plays the uni host for both uni modules under Robolectric: hands them their context and activity, calls each of
 * their JavaScript entry points once and prints what comes back. Android creates the SIP service that login starts,
 * and the SIP network's stand-in rings once from the door.
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {
    /**
     * Serves as both the context and the host activity of the module instance, and its shadow
     * records every start.
     */
    private final Activity page = Robolectric.setupActivity(Activity.class);

    private static void print(String call, Object answer) {
        System.out.println(call + " -> " + answer);
    }

    private String started() {
        StringBuilder started = new StringBuilder();
        // Each getNextStartedService call removes the intent it returns, so the loop empties the
        // queue; services are listed before activities whatever order they started in.
        for (Intent intent; (intent = shadowOf(page).getNextStartedService()) != null; ) {
            started.append(intent.getComponent().getShortClassName()).append(' ');
        }
        for (Intent intent; (intent = shadowOf(page).getNextStartedActivity()) != null; ) {
            started.append(intent.getComponent().getShortClassName()).append(' ');
        }
        return "started " + started;
    }

    private static UTSCallback callback(String name) {
        return new UTSCallback() {
            @Override
            public Object invoke(Object... args) {
                // Prints the first argument, or an empty string when the module calls back with
                // none.
                print("host callback " + name, args.length > 0 ? args[0] : "");
                return null;
            }
        };
    }

    @Test
    public void run() throws Exception {
        UniSDKInstance instance = new UniSDKInstance(page, page);
        MeaAppModule module = instance.createModule(MeaAppModule.class);
        print("MeaAppModule.canDrawOverlays()", instance.callMethod(module, "canDrawOverlays"));
        instance.callMethod(module, "setTopApp");
        instance.callMethod(module, "wakeupAndUnlock", page);
        // Runs the work these calls posted before started() reads the queues.
        shadowOf(Looper.getMainLooper()).idle();
        print("MeaAppModule.setTopApp()", started());
        // A null latest wake lock means wakeupAndUnlock found the screen on, since
        // MeaAppModuleTest shows it takes a wake lock only for a screen that is off.
        print("MeaAppModule.wakeupAndUnlock(page)", ShadowPowerManager.getLatestWakeLock() == null ? "screen on: no wake lock" : "woke the screen");

        UTSAndroid.INSTANCE.setUniActivity(page);
        UTSAndroid.INSTANCE.setAppContext(page.getApplicationContext());
        UTSJSONObject door = new UTSJSONObject();
        door.set("deviceName", "门口机");
        door.set("localDirectory", "4-21-1");
        UTSArray<UTSJSONObject> devices = new UTSArray<>();
        devices.add(door);
        // Maps the device name 门口机 to directory 4-21-1; AcsSphoneTest shows the in-call screen
        // takes its directory from this list when the caller's name is found in it.
        setStorageSync("devicesList", devices);
        print("checkHasIntegrationByJs()", IndexKt.checkHasIntegrationByJs());
        WebAppHostWrapperJSONObject wrapper = new WebAppHostWrapperJSONObject();
        wrapper.setAcsInfo(new AcsInfo("13900000001", "uuid-1", null));
        wrapper.setAcsApiRoot("http://127.0.0.1:8080");
        wrapper.setIncomingReceived(callback("incomingReceived"));
        wrapper.setAcsCallEnd(callback("acsCallEnd"));
        // Login only records service starts, and Robolectric does not create them, so the next
        // lines create SipService as Android would and let one second of looper time pass before
        // alreadyAcsInitByJs is asked.
        IndexKt.loginAcsSipByJs(wrapper);
        print("loginAcsSipByJs(wrapper)", started());
        ServiceController<SipService> sipService = Robolectric.buildService(SipService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("alreadyAcsInitByJs()", IndexKt.alreadyAcsInitByJs());

        // The arguments are caller name, SIP user and a video flag, here true, as inCallScreen's
        // video argument is in AcsSphoneTest.
        SipCoreManager.getLc().receiveCall("门口机", "D4-21-1", true);
        print("a call from 门口机 rings", started());
        print("havingIncomingCallByJs()", IndexKt.havingIncomingCallByJs());
        print("gotoInCallActivityByJs(null)", IndexKt.gotoInCallActivityByJs(null));
        IndexKt.showInCallModelByJs();
        // The screen opens only after 300 ms, so the looper is advanced by exactly that before
        // listing what started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        print("gotoInCallActivityByJs(null), showInCallModelByJs()", started());

        // Logout only records a stop request under Robolectric; destroying the service is what
        // makes alreadyAcsInitByJs answer false, as AcsSphoneTest checks.
        IndexKt.logoutAcsSipByJs();
        sipService.destroy();
        print("logoutAcsSipByJs(), then alreadyAcsInitByJs()", IndexKt.alreadyAcsInitByJs());
    }
}
