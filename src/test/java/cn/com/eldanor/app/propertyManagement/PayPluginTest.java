package cn.com.eldanor.app.propertyManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        call("Pay", "addListener", "{\"eventName\":\"paymentResult\"}");

        String answer = call("Pay", "sendPayRequest", "{\"value\":\"https://cashier.test/pay?order=42\"}");

        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cashier.getAction());
        assertEquals("https://cashier.test/pay?order=42", cashier.getDataString());
        assertTrue(answer, answer.contains("\"methodName\":\"sendPayRequest\""));
        assertFalse(answer, answer.contains("status"));
    }

    /** Each return path to the app, as the cashier, WeChat or a screen hands it back; the event read off the web side. */
    private String paymentResult(Intent returned) throws Exception {
        controller.pause().newIntent(returned).resume();
        idle();
        return shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void paymentResultReachesTheWebFromEachReturnPath() throws Exception {
        call("Pay", "addListener", "{\"eventName\":\"paymentResult\"}");
        String link = "cn.com.eldanor.app.propertyManagement://backfromalipay?errCode=";

        assertTrue(paymentResult(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "0000"))).contains("\"status\":\"success\""));
        assertTrue(paymentResult(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "6001"))).contains("\"status\":\"fail\""));
        assertTrue(paymentResult(new Intent().putExtra("isWechatPay", true).putExtra("status", "cancel"))
                .contains("\"status\":\"cancel\""));

        Intent paid = new Intent().putExtra("isFinish", true).putExtra("pay_result", "success");
        activity.onActivityResult(1, Activity.RESULT_OK, paid);
        idle();
        assertTrue(shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript().contains("\"status\":\"success\""));
    }
}
