/*
 * Stand-in for the push SDK's entry point (a push service, not served; no network). init with consent gives the
 * device a registration id; before that it is "". The badge number is kept; clearAllNotifications cancels the app's
 * notifications.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private JPushInterface() {
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences preferences = preferences(context);
        if (preferences.getBoolean("auth", false) && !preferences.contains("registrationId")) {
            // The id is made on the device at once, but JPush's server assigns it later.
            preferences.edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegistrationID(Context context) {
        return preferences(context).getString("registrationId", "");
    }

    public static void setBadgeNumber(Context context, int number) {
        preferences(context).edit().putInt("badge", number).apply();
    }

    /**
     * This cancels every notification of the app, while JPush clears only its own.
     */
    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
