/* Stand-in for the push SDK's data-collection consent (a push service, not served): the consent is kept on the device. */
package cn.jiguang.api.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public final class JCollectionAuth {
    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean auth) {
        JPushInterface.preferences(context).edit().putBoolean("auth", auth).apply();
    }
}
