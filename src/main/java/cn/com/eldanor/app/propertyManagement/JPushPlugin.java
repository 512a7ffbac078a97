/*
 * Exposes JPush push-notification calls to the Capacitor web layer under the plugin name "JPush".
 * Each method works on the host activity and resolves the call. Only getRegistrationID returns
 * data, as an object with a registrationId field. init grants data-collection consent through
 * JCollectionAuth before it initializes JPush.
 */
package cn.com.eldanor.app.propertyManagement;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "JPush")
public class JPushPlugin extends Plugin {

    @PluginMethod
    public void init(PluginCall call) {
        JCollectionAuth.setAuth(this.getActivity(), true);
        JPushInterface.init(this.getActivity());
        call.resolve();
    }

    @PluginMethod
    public void clearAllNotification(PluginCall call) {
        JPushInterface.clearAllNotifications(this.getActivity());
        call.resolve();
    }

    @PluginMethod
    public void setApplicationIconBadgeNumber(PluginCall call) {
        // When "number" is missing or not an integer, the badge stays as it is, but the call still
        // resolves.
        Integer number = call.getInt("number");
        if (number != null)
            JPushInterface.setBadgeNumber(this.getActivity(), number);
        call.resolve();
    }

    @PluginMethod
    public void resetBadge(PluginCall call) {
        // A badge count of 0 clears the badge.
        JPushInterface.setBadgeNumber(this.getActivity(), 0);
        call.resolve();
    }

    @PluginMethod
    public void getRegistrationID(PluginCall call) {
        String data = JPushInterface.getRegistrationID(this.getActivity());
        JSObject result = new JSObject();
        result.put("registrationId", data);
        call.resolve(result);
    }

}
