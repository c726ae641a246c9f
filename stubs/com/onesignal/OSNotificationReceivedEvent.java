// Stand-in for service OneSignal (push notifications), written from its callers in this project:
// rux/misc/CustomNotificationExtender.java (getNotification). The arrival of one notification.
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
