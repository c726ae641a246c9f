/*
 * Redeems a reward by calling WSHelper.deleteReward for the given activity and reward object after
 * a connectivity probe, then passes the Boolean outcome to the listener. The listener is called
 * from onPostExecute whether the web call reported true or false, so it must inspect the flag.
 */
package rux.ws.task;

import android.app.Activity;

import rux.ws.WSHelper;

/**
 * Async Task to collect rewards
 **/
public class RedeemRewardTask
        extends AsyncConnectivityTask<Void, Void, Boolean, RedeemRewardTask.OnFinishRedeemRewardListener> {

    private Activity mActivity;
    /**
     * Held as Object and passed straight to WSHelper.deleteReward; this task never inspects it.
     */
    private Object mReward;

    public RedeemRewardTask () {}

    public static RedeemRewardTask redeem() {
        return new RedeemRewardTask();
    }

    public RedeemRewardTask requestedByActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public RedeemRewardTask setReward(Object reward) {
        mReward = reward;
        return this;
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        // The probe's message goes to onError; the redeem callback does not fire.
        mCallback.onError(message);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return WSHelper.deleteReward(mActivity, mReward);
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        super.onPostExecute(bool);
        mCallback.onSuccessfullyRedeemReward(bool);
    }

    public interface OnFinishRedeemRewardListener extends WSTaskListener {
        void onSuccessfullyRedeemReward(boolean result);
    }
}
