/*
 * Runs the app's startup steps on an AsyncTask background thread, in a fixed order. The steps are:
 * delete old questionnaire files, clear the log, reset survey and web-service state, set up the
 * web-service client and tracking, set up the device user and MLHelper, and run a CB readiness
 * check. When the task finishes, it reports completion to the activity on the main thread.
 */
package rux.init;

import android.app.Activity;
import android.os.AsyncTask;

import rux.app.utils.Logger;
import rux.bom.MLHelper;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class AppSpecificInit {


    public static void init(final Activity activity) {

        AsyncTask<Activity, Integer, Void> initDevice = new AsyncTask<Activity, Integer, Void>() {


            @Override
            protected Void doInBackground(Activity... activitys) {
                //DELETE OLD QNR FILES///
                Logger.d("deleteOldQnrFiles");
                Util.deleteOldQnrFiles(activity);


                //BASIC INITIALIZATION///
                Logger.d("clear");
                Logger.clear();
                Global.pendingSurvey.reset();
                WSHelper.reset();
                Logger.d("initWsClient");
                WSHelper.initWsClient(null);
                Global.startFirebaseAnalytics(activity);
                Global.startSalesforceTracking(activity.getApplicationContext());
                Global.salesforceTrackPageView(activity, "splash", "app_opened", null);


                //APP SPECIFIC INITIALIZATION///


                Logger.d("initDeviceUser");
                WSHelper.initDeviceUser(activity);
                Logger.d("MLHelper init");
                MLHelper.init(activity);

                Util.isCBReady(activity);

                return null;
            }

            // Runs on the main thread after doInBackground returns. The activity must implement
            // OnAppSpecificInitCompleteListener, otherwise this cast throws ClassCastException.
            @Override
            protected void onPostExecute(Void aVoid) {

                ((OnAppSpecificInitCompleteListener) activity).onCompleted();
            }
        };

        initDevice.execute(activity);
    }

    public interface OnAppSpecificInitCompleteListener {
        void onCompleted();

        void onProgressUpdate(int percentageCompleted);

    }


}
