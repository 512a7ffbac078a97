package io.dcloud.uniplugin;

import android.content.Context;
import android.content.Intent;

/**
 * Brings the app to the front by starting TempActivity, which shows over the lock screen, as a new task.
 */
public class TgSystem {

    public static void setTopApp(Context context) {
        Intent intent = new Intent(context, TempActivity.class);
        // Required because context need not be an activity. Android refuses to start an activity
        // from a non-activity context without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
