/*
 * Capacitor plugin named "SPhone" that lets JavaScript log the SIP phone in and out. login saves
 * the username to default preferences and passes it to MainActivity.initPhone, which starts the
 * SIP service and requests the access token. logout stops the SIP service. Both methods resolve at
 * once with success true, whatever happens afterwards.
 */
package cn.com.eldanor.app.propertyManagement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipService;
import com.sipphone.sdk.access.WebApiConstants;
import com.sipphone.sdk.access.WebReponse;
import com.sipphone.sdk.access.WebUserApi;

@CapacitorPlugin(name = "SPhone")
public class SPhonePlugin extends Plugin {

    String mHttpServer = "https://203.0.113.1";
    String mUsername = "13800000000";
    String mUUID = "YOUR_UUID";
    String mTenantCode = "T0020";

    /**
     * Resolves before the token request completes, so success here only means the call was
     * accepted. A missing username is stored and passed on as null, and the host activity must be
     * MainActivity because of the cast.
     */
    @PluginMethod()
    public void login(PluginCall call) {
        String username = call.getString("username");
        JSObject ret = new JSObject();
        ret.put("success", true);
        ret.put("message", "调用成功");
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("UserName", username);
        editor.commit();
        ((MainActivity)getActivity()).initPhone(username);
        call.resolve(ret);
    }
    private void initPhone(String username){
        WebUserApi webUserApi = new WebUserApi(getActivity());

        webUserApi.setOnAccessTokenListener(new WebUserApi.onAccessTokenListener() {
            @Override
            public void onPreAccessToken() { }
            @Override
            public void onPostAccessToken(WebReponse result) {
                SharedPreferences myData;
                if (result != null){
                    if (result.getStatusCode() == 200){
                        myData = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = myData.edit();

                        editor.putString("UserName", username);
                        editor.putString("UUID", mUUID);
                        editor.putString("TenantCode", mTenantCode);
                        editor.putString("HttpServer", mHttpServer);
                        editor.commit();

                        new Handler().postDelayed(() -> ((MainActivity)getActivity()).isInitPhone = true, 3000);
                    }
                }
            }
        });
        WebApiConstants.setHttpServer(mHttpServer);
        webUserApi.accessToken(mUUID, username);
        SipCoreManager.getLc();
    }

    /**
     * Stops SipService only when it reports ready; the call resolves with success either way.
     */
    @PluginMethod()
    public void logout(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("success", true);
        ret.put("message", "调用成功");
        if (SipService.isReady()) {
            getActivity().stopService(new Intent(getActivity(), SipService.class));
        }
        call.resolve(ret);
    }
}
