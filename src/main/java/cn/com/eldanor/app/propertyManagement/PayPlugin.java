/*
 * Capacitor plugin named "Pay" that starts a cashier payment from JavaScript; outcomes reach
 * JavaScript separately as "paymentResult" events that MainActivity emits through this plugin.
 */
package cn.com.eldanor.app.propertyManagement;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.gnete.upbc.cashier.GnetePayChannel;
import com.gnete.upbc.cashier.GnetePayListener;
import com.gnete.upbc.cashier.GnetePayPlugin;
import com.gnete.upbc.cashier.GnetePayRequest;
import com.gnete.upbc.cashier.GnetePayResult;

@CapacitorPlugin(name = "Pay")
public class PayPlugin extends Plugin implements GnetePayListener {

    @PluginMethod
    public void sendPayRequest(PluginCall call) {
        // The call resolves as soon as the request is sent, before any payment outcome is known.
        String value = call.getString("value");
        GnetePayRequest request = new GnetePayRequest();
        request.chnlUrl = value;
        request.payChannel = GnetePayChannel.CASHIER;
        GnetePayPlugin.sendPayRequest(getActivity(), request);
        call.resolve();
    }
    /**
     * Widened to public because the base method is protected, which lets MainActivity emit events
     * on this plugin.
     */
    @Override
    public void notifyListeners(String eventName, JSObject data) {
        super.notifyListeners(eventName, data);
    }
    @Override
    public void onGnetePayResult(GnetePayChannel channel, GnetePayResult result, String chnlUrl) {
    }
}
