/*
 * Asks the web service for the device's app version status after a connectivity probe. It then
 * reads the shared Global.NEED_UPGRADE flag on the main thread and tells the listener whether an
 * upgrade is optional or required. The background step returns Void, so the decision comes from
 * that static flag rather than from a returned value.
 */
package rux.ws.task;

import android.app.Activity;

import rux.misc.Global;
import rux.ws.WSHelper;

public class CheckAppVersionTask
        extends AsyncConnectivityTask<Void, Void, Void, CheckAppVersionTask.OnFinishCheckAppVersionListener> {

    private Activity mActivity;

    public CheckAppVersionTask() {
    }

    /**
     * Static factory for fluent chains. requestedByActivity and callbackTo are still needed before
     * starting.
     */
    public static CheckAppVersionTask checkAppVersion() {
        return new CheckAppVersionTask();
    }

    @Override
    void applyConnectionSuccess() {
        // Runs the version check only after the probe succeeds.
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onError(message);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        WSHelper.checkDeviceVersion(mActivity);
        return null;
    }

    /**
     * Runs on the main thread. Any NEED_UPGRADE value other than 2 or 1 leaves the listener
     * uncalled, so callers get no notification when no upgrade is flagged.
     */
    @Override
    protected void onPostExecute(Void aVoid) {

        // 2 = optional upgrade, 1 = required upgrade
        if (Global.NEED_UPGRADE == 2L) {
            mCallback.onUpdateOptional(mActivity);
        } else if (Global.NEED_UPGRADE == 1L) {
            mCallback.onUpdateRequire(mActivity);
        }
        
        super.onPostExecute(aVoid);
    }

    /**
     * The activity is passed to the version check and to both listener callbacks; it is not
     * null-checked here.
     */
    public CheckAppVersionTask requestedByActivity (Activity activity) {
        mActivity = activity;
        return this;
    }

    public interface OnFinishCheckAppVersionListener extends WSTaskListener {
        void onUpdateOptional(Activity activity);
        void onUpdateRequire(Activity activity);
    }
}
