/*
 * Stand-in for the SIP SDK's access-server sign-in (a sign-in server, not served; no network): the access token is
 * granted (200) for a non-empty uuid and user name, whose SIP account is then registered, else refused (401).
 * onPreAccessToken comes before onPostAccessToken, both on the main looper.
 */
package com.sipphone.sdk.access;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sipphone.sdk.SipCoreManager;

public class WebUserApi {

    public interface onAccessTokenListener {
        void onPreAccessToken();

        void onPostAccessToken(WebReponse result);
    }

    private onAccessTokenListener listener;

    public WebUserApi(Context context) {
    }

    public void setOnAccessTokenListener(onAccessTokenListener listener) {
        this.listener = listener;
    }

    public void accessToken(String uuid, String userName) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPreAccessToken();
            }
            WebReponse result;
            if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(userName)) {
                result = new WebReponse(401, "uuid and user name are required");
            } else {
                SipCoreManager.signIn(userName);
                result = new WebReponse(200, "OK");
            }
            if (listener != null) {
                listener.onPostAccessToken(result);
            }
        });
    }
}
