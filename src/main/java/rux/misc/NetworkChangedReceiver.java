/*
 * On a connectivity broadcast, enqueues CurrentTimeIntentService work when the device reports a
 * connection and Util.currentDate is still null; a missing EXTRA_NO_CONNECTIVITY extra counts as
 * connected, and once a date is set, later broadcasts do nothing.
 */
package rux.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import rux.ws.CurrentTimeIntentService;

public class NetworkChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (!noConnectivity && Util.currentDate == null) {
            Intent currentTimeIntent = new Intent(context.getApplicationContext(), CurrentTimeIntentService.class);
            CurrentTimeIntentService.enqueueWork(context, currentTimeIntent);
        }
    }
}
