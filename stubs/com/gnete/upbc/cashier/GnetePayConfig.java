/* Stand-in for the Gnete cashier SDK's settings (not served): the WeChat app id and the environment, kept. */
package com.gnete.upbc.cashier;

import android.content.Context;

public final class GnetePayConfig {
    private static final GnetePayConfig INSTANCE = new GnetePayConfig();
    private String wechatAppId;
    private GneteEnv env;

    public static GnetePayConfig builder() {
        return INSTANCE;
    }

    public GnetePayConfig createWXAPI(Context context, String appId) {
        wechatAppId = appId;
        return this;
    }

    public GnetePayConfig env(GneteEnv env) {
        this.env = env;
        return this;
    }
}
