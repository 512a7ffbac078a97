/*
 * Tests the Pay plugin as the web layer calls it. sendPayRequest must hand the cashier URL to a
 * VIEW intent and answer without a status. A paymentResult event must reach the web side once for
 * each return path: a backfromalipay link carrying an errCode, an intent with isWechatPay and a
 * status, and an activity result with pay_result, and a plain resume must not send it again.
 */
package cn.com.eldanor.app.propertyManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest extends AppTest {

    @Test
    public void sendPayRequestOpensTheCashierWhichReportsNothingPaid() throws Exception {
        // Registers the web side for paymentResult, so the plugin has a listener to notify.
        call("Pay", "addListener", "{\"eventName\":\"paymentResult\"}");

        String answer = call("Pay", "sendPayRequest", "{\"value\":\"https://cashier.test/pay?order=42\"}");

        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cashier.getAction());
        assertEquals("https://cashier.test/pay?order=42", cashier.getDataString());
        assertTrue(answer, answer.contains("\"methodName\":\"sendPayRequest\""));
        // The answer only acknowledges the request; no status comes until the app is returned to.
        assertFalse(answer, answer.contains("status"));
    }

    /** Each return path to the app, as the cashier, WeChat or a screen hands it back; the event read off the web side. */
    private String paymentResult(Intent returned) throws Exception {
        // Pause, newIntent, then resume delivers the returned intent the way Android does when the
        // app is brought back to the front.
        controller.pause().newIntent(returned).resume();
        idle();
        return shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void paymentResultReachesTheWebFromEachReturnPath() throws Exception {
        call("Pay", "addListener", "{\"eventName\":\"paymentResult\"}");
        String link = "cn.com.eldanor.app.propertyManagement://backfromalipay?errCode=";

        // errCode 0000 maps to success; 6001 maps to fail.
        assertTrue(paymentResult(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "0000"))).contains("\"status\":\"success\""));
        // resumedAgain makes another plugin answer last, so a status seen after the plain resume
        // would mean the event was sent twice.
        assertFalse(resumedAgain().contains("status"));
        assertTrue(paymentResult(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "6001"))).contains("\"status\":\"fail\""));
        assertTrue(paymentResult(new Intent().putExtra("isWechatPay", true).putExtra("status", "cancel"))
                .contains("\"status\":\"cancel\""));
        assertFalse(resumedAgain().contains("status"));

        // Permissions are granted so that an absent DialogActivity below comes from the result
        // handling, not from missing permissions.
        shadowOf(activity).grantPermissions(CALL_PERMISSIONS);
        // Request code 1 with pay_result success sends a success event and opens no call screen.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        idle();
        String paid = shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
        assertTrue(paid.contains("\"status\":\"success\""));
        assertNull(nextStarted(DialogActivity.class));
        // Request code 0 with isFinish is the call screen's result; it sends no event, so the last
        // JavaScript is unchanged.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("isFinish", true));
        idle();
        assertEquals(paid, shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript());
    }

    /** Another plugin answers, then the app comes back to the front: what reached the web side last. */
    private String resumedAgain() throws Exception {
        // Makes a JPush answer the last JavaScript evaluated, so any later status can only come
        // from the resume.
        call("JPush", "getRegistrationID", "{}");
        controller.pause().resume();
        idle();
        return shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
    }
}
