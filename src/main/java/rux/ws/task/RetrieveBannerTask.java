/*
 * Loads banners for a list of campaign IDs after a connectivity probe and reports them to the
 * listener. When the probe fails, the listener's failure callback is used instead of onError.
 * requestedByActivity must supply a non-null campaign list before execution.
 */
package rux.ws.task;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import rux.bom.Banner;
import rux.misc.Global;
import rux.ws.WSHelper;

/**
 * Class which retrieve banner. Banners are kept in the static Global.gBanners.
**/

public class RetrieveBannerTask
        extends AsyncConnectivityTask<Void, Void, List<Banner>, RetrieveBannerTask.OnFinishRetrieveBannerListener> {

    private String TAG = RetrieveBannerTask.class.getSimpleName();

    Activity mActivity;
    /**
     * IDs passed to WSHelper.getBanners. An empty list skips the fetch.
     */
    private ArrayList<Long> mCamp;

    public RetrieveBannerTask requestedByActivity(Activity activity, ArrayList<Long> camp) {
        mActivity = activity;
        mCamp = camp;
        return this;
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onFailingToRetrieveBanners();
    }

    public static RetrieveBannerTask retrieveBannersWith() {
        return new RetrieveBannerTask();
    }

    @Override
    protected List<Banner> doInBackground(Void... voids) {
        // With no campaigns, the previous cache is returned unchanged; for example, an empty list
        // returns whatever an earlier run stored.
        if (mCamp.size() > 0) {
           Global.gBanners = WSHelper.getBanners(mCamp);
        }
        // Reads the static field rather than a local, so the return reflects the latest write to
        // it.
        return Global.gBanners;
    }

    @Override
    protected void onPostExecute(List<Banner> banners) {
        super.onPostExecute(banners);
        mCallback.onSuccessfullyRetrievedBanners(banners);
    }

    public interface OnFinishRetrieveBannerListener extends WSTaskListener {
        void onSuccessfullyRetrievedBanners(List<Banner> banner);
        void onFailingToRetrieveBanners();
    }

}
