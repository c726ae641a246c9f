// Stand-in for service OneSignal (push notifications), written from its callers in this project:
// rux/misc/CustomNotificationExtender.java (getNotification, complete). The arrival of one notification; the
// handler completes it with the notification to show, or with null to show none.
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;
    private OSNotification shown;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public synchronized void complete(OSNotification notification) {
        shown = notification;
    }

    /** The notification the handler completed the event with; null when it showed none or never completed. */
    synchronized OSNotification shown() {
        return shown;
    }
}
