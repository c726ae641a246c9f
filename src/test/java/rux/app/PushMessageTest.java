package rux.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import rux.bom.Common;

/** A push message that reaches the app is shown and recorded with the server. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void anArrivingMessageIsRecordedWithTheServer() throws Exception {
        AppHost.startServer();
        AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        AppHost.start(MainActivity.class);
        String user = String.valueOf(Common.getDeviceUserId());
        // Drops the start-up logs, so only the message's request is searched.
        ShadowLog.clear();

        boolean[] shown = new boolean[1];
        // Received on a thread of its own; join waits for it, and the array carries the result out
        // of the lambda.
        Thread push = new Thread(() -> shown[0] = OneSignal.receiveNotification("push-7f3a"));
        push.start();
        push.join();
        assertTrue("the message is shown", shown[0]);

        // The request names the device user and the message, and no error document came back.
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The request must carry both the user and the message id as values.
            sent |= item.msg.contains("saveNotificationReceivedDate") && item.msg.contains("value=\"" + user + "\"")
                    && item.msg.contains("value=\"push-7f3a\"");
            // Any warning or error in the log fails the test.
            assertFalse(item.msg, item.type >= android.util.Log.WARN);
        }
        assertTrue(ShadowLog.getLogs().toString(), sent);
    }
}
