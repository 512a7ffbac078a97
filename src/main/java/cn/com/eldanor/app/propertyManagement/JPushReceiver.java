/*
 * When the user opens a JPush notification, this starts MainActivity with the notification's title
 * and content under JPush's own extra keys. NEW_TASK is needed because the activity starts from a
 * receiver context, and CLEAR_TOP reuses an existing MainActivity by clearing the activities above
 * it. Any Throwable is caught and ignored, so a failed launch does not propagate.
 */
package cn.com.eldanor.app.propertyManagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPushReceiver  extends JPushMessageReceiver {

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        try{
            Intent it = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle);
            bundle.putString("cn.jpush.android.ALERT", message.notificationContent);
            it.putExtras(bundle);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(it);
        } catch (Throwable ignored){}
    }
}
