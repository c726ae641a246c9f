package rux.misc;

import android.content.Context;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import rux.bom.Common;
import rux.ws.WSHelper;

public class CustomNotificationExtender implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        OSNotification notification = notificationReceivedEvent.getNotification();
        notificationReceivedEvent.complete(notification);

        //logic to save notification receipt time
        String deviceUserId = String.valueOf(Common.getDeviceUserId());
        // The notification is completed unmodified above; only its receipt time is recorded.
        WSHelper.saveNotificationReceivedDate(deviceUserId, notification.getNotificationId(), Global.ACTIVE_CLIENT);
    }
}
