/*
 * Receives a broadcast carrying the current time and the last saved boot time. It stores both in
 * Util and cancels Util's pending countdown timer.
 */
package rux.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class CurrentTimeReceiver extends BroadcastReceiver {

    public static final String CURRENT_TIME = "CURRENT_TIME";
    public static final String CURRENT_TIME_RESP = "CURRENT_TIME_RESPONSE";
    public static final String LAST_SAVED_BOOT_TIME = "LAST_SAVED_TIME";


    @Override
    public void onReceive(Context context, Intent intent) {

        // A default of 0 marks an extra as missing. Unless both values are positive, the broadcast
        // is ignored.
        long timeInMills = intent.getLongExtra(CURRENT_TIME, 0l);
        long lastBootTimeMillis = intent.getLongExtra(LAST_SAVED_BOOT_TIME, 0l);

        if (timeInMills > 0 && lastBootTimeMillis > 0) {
            Util.currentDate = new Date(timeInMills);
            Util.lastSavedBootTime = lastBootTimeMillis;
            if (Util.countDownTimer != null) {//timer will be canceled only once
                Util.countDownTimer.cancel();
                Util.countDownTimer = null;
            }
        }
    }
}
