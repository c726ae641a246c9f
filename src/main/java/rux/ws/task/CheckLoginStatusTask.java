/*
 * Asks the web service, once a connectivity probe passes, whether a shopper on a device is still
 * logged in. It passes the boolean result back together with the shopper ID and the swipe flag, so
 * the listener knows which request and which refresh mode it answers. Fields default to empty
 * strings and false when the builder methods are skipped.
 */
package rux.ws.task;

import android.app.Activity;

import rux.ws.WSHelper;

public class CheckLoginStatusTask
        extends AsyncConnectivityTask<Void, Void, Boolean, CheckLoginStatusTask.OnCheckLoginFinishListener> {

    private String TAG = CheckLoginStatusTask.class.getSimpleName();

    private Activity mActivity;
    private String mShopperID;
    private String mDeviceID;
    private boolean mSwipeRefresh;

    public CheckLoginStatusTask () {
        mShopperID = "";
        mDeviceID = "";
        mSwipeRefresh = false;
    }

    public CheckLoginStatusTask withShopperIDAndDeviceID(String shopperID, String deviceID) {
        mShopperID = shopperID;
        mDeviceID = deviceID;
        return this;
    }

    /**
     * Not used in the request; it is only echoed to the listener unchanged.
     */
    public CheckLoginStatusTask withSwipeRefresh(boolean swipeRefresh) {
        mSwipeRefresh = swipeRefresh;
        return this;
    }

    public CheckLoginStatusTask requestedByActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onError(message);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Runs off the main thread and returns whatever WSHelper.checkLoginStatus reports; the
        // listener receives that value unchanged.
        return WSHelper.checkLoginStatus(mActivity, mShopperID, mDeviceID);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Passes the stored shopper ID and swipe flag, so the listener sees the same inputs this
        // run used.
        mCallback.finishCheckLoginStatus(aBoolean, mShopperID, mSwipeRefresh);
    }

    public interface OnCheckLoginFinishListener extends WSTaskListener {
        void finishCheckLoginStatus(boolean bool, String shopperID, boolean swipeRefresh);
    }
}
