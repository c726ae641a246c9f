// Stand-in for service OneSignal (push notifications), written from its callers in this project:
// rux/misc/CustomNotificationExtender.java (getNotificationId). One received notification.
package com.onesignal;

public class OSNotification {

    private final String notificationId;

    public OSNotification(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationId() {
        return notificationId;
    }
}
