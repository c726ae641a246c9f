/*
 * Loads the shopper's rewards for an activity after a connectivity probe and hands the list to the
 * listener. When Global.USE_CB and Global.CB_READY are both set, it first runs the shared
 * active-reward live query. If that query throws, the task returns an empty list instead of
 * calling the web service.
 */
package rux.ws.task;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.ws.WSHelper;

/**
 * Async Task to retrieve rewards.
 */

public class RetrieveRewardTask
        extends AsyncConnectivityTask<Void, Void, List<Object>, RetrieveRewardTask.OnFinishRetrieveRewardListener> {

    String TAG = RetrieveRewardTask.class.getSimpleName();
    Activity mActivity;

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onError(message);
    }

    public static RetrieveRewardTask retrieveRewardsWith() {
        return new RetrieveRewardTask();
    }

    @Override
    protected List<Object> doInBackground(Void... params) {
        try {
            // Both flags must be true; otherwise the live query is skipped and only the web call
            // runs.
            if (Global.USE_CB && Global.CB_READY) {
                LiveQueries.activeRewardLiveQuery.run();
            }
        } catch (Exception e) {
            Log.e(TAG, "RetrieveRewardFailed with exception " + e.getMessage());
            // Returns an empty list, not null, so the listener still gets the success callback
            // with nothing in it.
            return new ArrayList<Object>();
        }

        // Reached when the live query was skipped or finished without throwing.
        return WSHelper.getRewards(mActivity, false);
    }

    @Override
    protected void onPostExecute(List<Object> objects) {
        super.onPostExecute(objects);
        // The success callback fires for every completed run, including the empty-list fallback.
        mCallback.onSuccessfullyRetrievedRewards(objects);
    }

    public RetrieveRewardTask requestedByActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public interface OnFinishRetrieveRewardListener extends WSTaskListener {
        void onSuccessfullyRetrievedRewards (List<Object> rewardList);
    }
}
