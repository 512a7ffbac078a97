/*
 * Tests the acsSphone module's IndexKt entry points, its in-call screen MyInCallActivity and
 * ForeService, driven the way the uni host drives them. playTheHost sets the host activity and
 * context and stores a devicesList that maps 门口机 to 4-21-1. Callbacks from the module are recorded
 * as strings in fromModule. login calls loginAcsSipByJs and collects the service starts, and
 * createSipService then creates SipService, which Robolectric does not do on its own, and gives it
 * one second of looper time. Calls ring, are accepted or ended through the SIP core, and the
 * screen's open-door button is tested against a local HttpServer.
 */
package uts.sdk.modules.acsSphone;

import static io.dcloud.uniapp.extapi.ExtApiKt.getStorageSync;
import static io.dcloud.uniapp.extapi.ExtApiKt.setStorageSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipService;
import com.sipphone.sdk.access.WebApiConstants;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.uni_modules.acs_sphone.R;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSArray;
import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSJSONObject;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The module's JavaScript entry points, called as the uni host calls them. */
@RunWith(RobolectricTestRunner.class)
public class AcsSphoneTest {
    /**
     * Serves as the host activity and the source of the app context; its shadow records services
     * and activities started and stopped.
     */
    private final Activity page = Robolectric.setupActivity(Activity.class);
    /**
     * Each module callback, as its name followed by its first argument if one was passed.
     */
    private final List<String> fromModule = new ArrayList<>();
    /**
     * Set only when a test creates the service.
     */
    private ServiceController<SipService> sipService;

    @Before
    public void playTheHost() {
        UTSAndroid.INSTANCE.setUniActivity(page);
        UTSAndroid.INSTANCE.setAppContext(page.getApplicationContext());
        UTSJSONObject device = new UTSJSONObject();
        device.set("deviceName", "门口机");
        device.set("localDirectory", "4-21-1");
        UTSArray<UTSJSONObject> devices = new UTSArray<>();
        devices.add(device);
        setStorageSync("devicesList", devices);
    }

    @After
    public void stopSipService() {
        // Skips tests that never created the service or have already destroyed it.
        if (SipService.isReady()) {
            sipService.destroy();
        }
    }

    private UTSCallback callback(String name) {
        return new UTSCallback() {
            @Override
            public Object invoke(Object... args) {
                // The entry is the name plus the first argument if one was passed; add's boolean
                // goes back to the module as the result.
                return fromModule.add(name + (args.length > 0 ? " " + args[0] : ""));
            }
        };
    }

    /** loginAcsSipByJs, then the services it started, in order. */
    private List<String> login(String userName, String acsApiRoot) {
        WebAppHostWrapperJSONObject wrapper = new WebAppHostWrapperJSONObject();
        wrapper.setAcsInfo(new AcsInfo(userName, "uuid-1", null));
        wrapper.setAcsApiRoot(acsApiRoot);
        wrapper.setIncomingReceived(callback("incomingReceived"));
        wrapper.setAcsCallEnd(callback("acsCallEnd"));
        IndexKt.loginAcsSipByJs(wrapper);
        List<String> started = new ArrayList<>();
        // Empties the started-service queue, keeping the start order.
        for (Intent intent; (intent = shadowOf(page).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getShortClassName());
        }
        return started;
    }

    private void createSipService() {
        sipService = Robolectric.buildService(SipService.class).create();
        // One second of main-looper time lets the service's delayed startup work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String nextStartedActivity() {
        Intent intent = shadowOf(page).getNextStartedActivity();
        // Null when nothing more was started.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void loginStartsTheServicesAndListensForCallsOnceReady() {
        // With an empty API root, ForeService starts before SipService.
        assertEquals(List.of("uts.sdk.modules.acsSphone.ForeService", "com.sipphone.sdk.SipService"), login("13900000001", ""));
        // Login switches the foreground service flag to 1 in storage.
        assertEquals("1", getStorageSync("FORE_SERVICE_MK"));
        createSipService();
        String server = "203.0.113.46";
        // Auth info exists for the user at the server host, and the HTTP server is https on the
        // same host.
        assertNotNull(SipCoreManager.getLc().findAuthInfo("sip:13900000001@" + server, server, server));
        assertEquals("https://" + server, WebApiConstants.getHttpServer());

        SipCoreManager.getLc().receiveCall("门口机", "D4-21-9", false);

        // incomingReceived gets the caller name.
        assertEquals(List.of("incomingReceived 门口机"), fromModule);
        assertEquals("uts.sdk.modules.acsSphone.MyInCallActivity", nextStartedActivity());
        // The directory comes from devicesList (4-21-1), not from the SIP user D4-21-9.
        assertEquals("4-21-1", Robolectric.setupActivity(MyInCallActivity.class).getLocalDirectory());
    }

    @Test
    public void loginStartsNoForegroundServiceWhenSwitchedOffNorASipServiceWithoutUser() {
        // A stored 0 prevents ForeService, and an empty user name prevents SipService.
        setStorageSync("FORE_SERVICE_MK", "0");
        assertEquals(List.of(), login("", ""));
    }

    @Test
    public void loginWhileReadyStartsNothing() {
        createSipService();
        // With the service already ready, login starts nothing.
        assertEquals(List.of(), login("13900000001", ""));
    }

    @Test
    public void logoutStopsTheSipServiceOnlyWhenReady() {
        IndexKt.logoutAcsSipByJs();
        // With no ready service, logout stops nothing.
        assertNull(shadowOf(page).getNextStoppedService());

        createSipService();
        IndexKt.logoutAcsSipByJs();
        // SipService is stopped first, then ForeService.
        assertEquals("com.sipphone.sdk.SipService", shadowOf(page).getNextStoppedService().getComponent().getClassName());
        assertEquals("uts.sdk.modules.acsSphone.ForeService", shadowOf(page).getNextStoppedService().getComponent().getClassName());
        // A stop request only records the intent under Robolectric; destroying the service is what
        // makes alreadyAcsInitByJs answer false.
        sipService.destroy();
        assertFalse(IndexKt.alreadyAcsInitByJs());
    }

    @Test
    public void statusQueriesFollowTheServiceAndTheRingingCall() {
        assertTrue(IndexKt.checkHasIntegrationByJs());
        assertFalse(IndexKt.alreadyAcsInitByJs());
        createSipService();
        assertTrue(IndexKt.alreadyAcsInitByJs());

        assertFalse(IndexKt.havingIncomingCallByJs());
        LinphoneCall call = SipCoreManager.getLc().receiveCall("门口机", "D4-21-1", false);
        assertTrue(IndexKt.havingIncomingCallByJs());
        // An accepted call no longer counts as incoming.
        SipCoreManager.getLc().acceptCall(call);
        assertFalse(IndexKt.havingIncomingCallByJs());
    }

    @Test
    public void anUnknownCallerOpensItsSipUserDirectoryAndANamelessOneIsIgnored() {
        login("13900000001", "");
        createSipService();

        // 门口机 is not in devicesList here... rather, 访客机 is not listed, so the directory comes from
        // the SIP user: D4-21-9 gives 4-21-9.
        SipCoreManager.getLc().receiveCall("访客机", "D4-21-9", false);
        assertEquals("4-21-9", Robolectric.setupActivity(MyInCallActivity.class).getLocalDirectory());
        // Ends the first call so each later call rings on its own.
        SipCoreManager.getLc().terminateCall(SipCoreManager.getLc().getCalls().get(0));
        fromModule.clear();
        // Discards whatever the first call opened.
        while (nextStartedActivity() != null) {
            // what the first call opened
        }

        // A caller with an empty name triggers no callback and opens no screen.
        SipCoreManager.getLc().receiveCall("", "D4-21-9", false);
        assertEquals(List.of(), fromModule);
        assertNull(nextStartedActivity());

        // With devicesList replaced by an empty string, even 门口机 is not found, so D4-21-5 gives
        // directory 4-21-5.
        setStorageSync("devicesList", "");
        SipCoreManager.getLc().receiveCall("门口机", "D4-21-5", false);
        assertEquals("4-21-5", Robolectric.setupActivity(MyInCallActivity.class).getLocalDirectory());
    }

    @Test
    public void showInCallModelOpensTheScreenAfter300msWhileACallRings() {
        createSipService();
        // With no call ringing, the answer is false.
        assertFalse(IndexKt.gotoInCallActivityByJs(null));
        IndexKt.showInCallModelByJs();
        // With no call ringing, nothing opens even after 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(nextStartedActivity());

        SipCoreManager.getLc().receiveCall("门口机", "D4-21-1", false);
        IndexKt.showInCallModelByJs();
        // Nothing at 299 ms and the screen at 300 ms, so the delay is exactly 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertNull(nextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("uts.sdk.modules.acsSphone.MyInCallActivity", nextStartedActivity());
    }

    /** A logged-in module whose call from the door rings, and its in-call screen. */
    private MyInCallActivity inCallScreen(boolean video, String acsApiRoot) {
        // Logs in with the given root, creates the service and rings, then clears earlier
        // callbacks so a test sees only what the screen causes.
        login("13900000001", acsApiRoot);
        createSipService();
        SipCoreManager.getLc().receiveCall("门口机", "D4-21-1", video);
        fromModule.clear();
        return Robolectric.setupActivity(MyInCallActivity.class);
    }

    @Test
    public void theScreenShowsTheCallerAndAcceptRunsTheCall() {
        // Granting camera and microphone keeps the permission toast from showing.
        shadowOf(page.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        MyInCallActivity screen = inCallScreen(true, "");
        assertEquals("门口机", ((TextView) screen.findViewById(R.id.tvName)).getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());
        // The remote video surface's sublayer is below the capture preview's, so the preview is
        // drawn on top.
        int videoLayer = ReflectionHelpers.getField(screen.findViewById(R.id.videoSurface), "mRequestedSubLayer");
        assertTrue(videoLayer < (int) ReflectionHelpers.getField(screen.findViewById(R.id.videoCaptureSurface), "mRequestedSubLayer"));

        screen.findViewById(R.id.ivOn).performClick();

        // Accepting runs the call, hides the answer button and reports acsCallEnd.
        assertEquals(LinphoneCall.State.StreamsRunning, screen.getMCall().getState());
        assertEquals(View.GONE, screen.findViewById(R.id.ivOn).getVisibility());
        assertEquals(List.of("acsCallEnd"), fromModule);
    }

    @Test
    public void rejectOrTheOtherSideHangingUpClosesTheScreen() {
        MyInCallActivity screen = inCallScreen(false, "");
        // Without the permissions, the toast shows as the screen opens.
        assertEquals("如果要视频通话，请按需开启“麦克风”或“相机”权限！", ShadowToast.getTextOfLatestToast());
        LinphoneCall call = screen.getMCall();

        screen.findViewById(R.id.ivOut).performClick();
        // Rejecting reports acsCallEnd, ends the call and finishes the screen.
        assertEquals(List.of("acsCallEnd"), fromModule);
        assertEquals(LinphoneCall.State.CallEnd, call.getState());
        assertTrue(screen.isFinishing());

        // A screen opened with no call ringing finishes at once.
        MyInCallActivity second = Robolectric.setupActivity(MyInCallActivity.class);
        assertTrue(second.isFinishing());
        SipCoreManager.getLc().receiveCall("门口机", "D4-21-1", false);
        // The listener count before the third screen registers its own.
        int listening = ReflectionHelpers.<List<?>>getField(SipCoreManager.getLc(), "listeners").size();
        ActivityController<MyInCallActivity> third = Robolectric.buildActivity(MyInCallActivity.class).setup();
        SipCoreManager.getLc().terminateCall(third.get().getMCall());
        assertTrue(third.get().isFinishing());
        third.pause().stop().destroy();
        // After the remote hang-up and destruction, the count is back where it was, so the screen
        // removed its listener.
        assertEquals(listening, ReflectionHelpers.<List<?>>getField(SipCoreManager.getLc(), "listeners").size());
    }

    private static String toastAfterClick(View button) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        // The click's work leaves the main thread, so this polls in real time, up to 250 × 20 ms =
        // 5 s, idling the main looper each time until a new toast appears; on timeout the earlier
        // toast's text is returned.
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void openDoorAsksTheDoorApiWithTheUsersToken() throws Exception {
        List<String> requests = new ArrayList<>();
        // An array lets the handler lambda read a status that the test changes later.
        int[] status = {200};
        // Port 0 has the system pick a free port, which is read back for the API root.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization"));
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            View open = inCallScreen(false, "http://127.0.0.1:" + server.getAddress().getPort()).findViewById(R.id.btnOpen);
            // With no userContext token, the click toasts without sending a request.
            assertEquals("登录已失效，请重新登录", toastAfterClick(open));
            UTSJSONObject userContext = new UTSJSONObject();
            userContext.set("token", "token-1");
            setStorageSync("userContext", userContext);

            assertEquals("门已打开", toastAfterClick(open));
            // A single GET with the screen's directory 4-21-1 and the stored token as a bearer
            // token.
            assertEquals(List.of("GET /door/api/openDoor?deviceDirectory=4-21-1 Bearer token-1"), requests);
            status[0] = 500;
            // A 500 status gives the failure toast.
            assertEquals("打开失败", toastAfterClick(open));

            userContext.set("token", "");
            setStorageSync("userContext", userContext);
            assertEquals("登录已失效，请重新登录", toastAfterClick(open));
            // The empty token sends no request either, so only the 200 and 500 requests were made.
            assertEquals(2, requests.size());
        } finally {
            // stop(0) closes the server without waiting for exchanges in progress.
            server.stop(0);
        }
    }

    @Test
    public void foreServiceNotifiesAndRestartsTheSipServiceEvery30sUntilDestroyed() {
        login("13900000001", "");
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<ForeService> fore = Robolectric.buildService(ForeService.class).create().startCommand(0, 1);

        Notification notification = shadowOf(fore.get()).getLastForegroundNotification();
        // The foreground notification uses id 990.
        assertEquals(990, shadowOf(fore.get()).getLastForegroundNotificationId());
        assertEquals("示例物业门禁", shadowOf(notification).getContentTitle());
        assertEquals("服务正在运行", shadowOf(notification).getContentText());
        // A second start with a null intent, which is what Android passes when it restarts a
        // service.
        fore.get().onStartCommand(null, 0, 2);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 s the service starts SipService again.
        assertEquals("com.sipphone.sdk.SipService", shadowOf(page).getNextStartedService().getComponent().getClassName());

        fore.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Once ForeService is destroyed, another 30 s starts nothing.
        assertNull(shadowOf(page).getNextStartedService());
    }
}
