package rux.misc;

import android.content.Context;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import rux.bom.Common;
import rux.ws.WSHelper;

public class CustomNotificationExtender implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent oSNotificationReceivedEvent) {
        OSNotification notification = oSNotificationReceivedEvent.getNotification();
        oSNotificationReceivedEvent.complete(notification);

        //logic to save notification receipt time
        String k = String.valueOf(Common.getDeviceUserId());
        // The notification is completed unmodified above; only its receipt time is recorded.
        WSHelper.saveNotificationReceivedDate(k, notification.getNotificationId(), Global.ACTIVE_CLIENT);
    }
}
