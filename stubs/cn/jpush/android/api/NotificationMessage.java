/* Stand-in for the push SDK's notification (not served): its title and text. */
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
}
