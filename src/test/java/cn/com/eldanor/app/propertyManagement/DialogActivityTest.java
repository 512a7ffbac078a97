/*
 * Tests DialogActivity, the call screen, against a real ringing call. Each test creates
 * SipService, has the SIP core receive a video call, stores the login preferences and opens the
 * screen with the extras MainActivity sends. The open-door button is checked against the keys
 * WebKeyCaseApi.setKeys registers for a tenant and user, answer and decline against the call's
 * state, and a hang-up by the other side against the screen finishing and the core's listener
 * count. The service is destroyed after every test.
 */
package cn.com.eldanor.app.propertyManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipService;
import com.sipphone.sdk.access.WebKeyCaseApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceController<SipService> sipService;
    private LinphoneCall call;
    private ActivityController<DialogActivity> controller;
    private DialogActivity screen;

    @Before
    public void ring() {
        sipService = Robolectric.buildService(SipService.class).create();
        // The call is kept so tests can read its state after the screen acts on it.
        call = SipCoreManager.getLc().receiveCall("门口机", "D4-21-1", true);
    }

    @After
    public void stopSipService() {
        sipService.destroy();
    }

    /** The call screen as MainActivity opens it, for the user that login stored. */
    private void open(String uuid) {
        // commit writes synchronously, so the values are stored before the screen is built and
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UserName", "13900000001")
                .putString("UUID", uuid).putString("TenantCode", "T0020").commit();
        Intent intent = new Intent(app, DialogActivity.class).putExtra("isActive", true).putExtra("name", "门口机");
        controller = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        screen = controller.get();
        // Lets the work the screen posts while opening, such as loading the key case and toasting
        // its failure, finish before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheDoorOfTheFirstKeyTheUserHolds() {
        // Keys for tenant T0020 and user 13900000001 cover directories 4-21-1 and then 4-21-2;
        // with 4-21-1 first the door opens.
        WebKeyCaseApi.setKeys("T0020", "13900000001", "4-21-1", "4-21-2");
        open("YOUR_UUID");

        click(R.id.btnOpen);
        assertEquals("开锁成功", ShadowToast.getTextOfLatestToast());

        // With only 4-21-2 left, the same click fails, so the result follows the keys registered
        // at the time of the click.
        WebKeyCaseApi.setKeys("T0020", "13900000001", "4-21-2");
        click(R.id.btnOpen);
        assertEquals("开锁失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedKeyCaseIsToldAndOpensNoDoor() {
        WebKeyCaseApi.setKeys("T0020", "13900000001", "4-21-1");
        // An empty UUID makes fetching the key case fail, and the failure is toasted while the
        // screen opens.
        open("");
        assertEquals("获取钥匙包失败", ShadowToast.getTextOfLatestToast());

        click(R.id.btnOpen);
        // The count stays at the one failure toast, so the click after a failed key case shows
        // nothing more.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void answerRunsTheCall() {
        open("YOUR_UUID");

        click(R.id.ivOn);

        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        // The answer button hides once the call is running.
        assertEquals(View.GONE, screen.findViewById(R.id.ivOn).getVisibility());
    }

    @Test
    public void declineEndsTheCallAndReportsTheScreenFinished() {
        open("YOUR_UUID");

        click(R.id.ivOut);

        assertEquals(LinphoneCall.State.CallEnd, call.getState());
        assertTrue(screen.isFinishing());
        // The result carries isFinish true back to the activity that opened the screen.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isFinish", false));
    }

    @Test
    public void theCallEndedByTheOtherSideClosesTheScreenWhichThenListensNoMore() {
        open("YOUR_UUID");
        int listening = AppTest.listeners();
        // Pausing and resuming leaves the count unchanged, so a resume does not register a second
        // listener.
        controller.pause().resume();
        assertEquals(listening, AppTest.listeners());

        SipCoreManager.getLc().terminateCall(call);

        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isFinish", false));
        controller.pause().stop().destroy();
        // Destroying the screen removes exactly its one listener.
        assertEquals(listening - 1, AppTest.listeners());
    }
}
