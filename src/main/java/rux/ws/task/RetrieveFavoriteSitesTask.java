/*
 * Fetches site summaries for the IDs in Global.favouriteSites after a connectivity probe. If the
 * shared location is missing or has latitude exactly 0, the background thread sleeps 2000 ms once
 * and then makes the request anyway, without rechecking. A probe failure fires both the error and
 * the unsuccessful-retrieval callbacks; a completed run fires only the success callback.
 */
package rux.ws.task;

import android.util.Log;

import java.util.List;

import rux.bom.SiteSummary;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * Async Task which retrieve favorite sites.
 **/
public class RetrieveFavoriteSitesTask
        extends AsyncConnectivityTask<Void, Void, List<SiteSummary>,
        RetrieveFavoriteSitesTask.OnFinishRetrieveFavoriteSiteListener> {

    private String TAG = RetrieveFavoriteSitesTask.class.getSimpleName();
    private String mClientId;

    /**
     * Private, so instances come only from retrieveFavoriteSitesTask().
     */
    private RetrieveFavoriteSitesTask () {
        mClientId = "";
    }

    public static RetrieveFavoriteSitesTask retrieveFavoriteSitesTask() {
        return new RetrieveFavoriteSitesTask();
    }

    @Override
    protected List<SiteSummary> doInBackground(Void... voids) {
        // A latitude of 0 is treated like a missing location. Only one wait happens; an
        // interruption ends it early and is only logged.
        if (Util.location == null || Util.location.getLatitude() == 0) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return WSHelper.getSiteSummaryByIdArray(Global.favouriteSites);
    }

    @Override
    protected void onPostExecute(List<SiteSummary> siteSummaries) {
        super.onPostExecute(siteSummaries);
        // Only the success callback fires here, for whatever list the web call returned.
        mCallback.onSuccessfullyRetrievedFavoriteSites(siteSummaries);
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onError(message);
        // A probe failure fires two callbacks in order: onError with the message, then the
        // unsuccessful-retrieval callback.
        mCallback.onUnsuccessfulRetrievedFavoriteSites();
    }

    public interface OnFinishRetrieveFavoriteSiteListener extends WSTaskListener{
        void onSuccessfullyRetrievedFavoriteSites(List<SiteSummary> result);
        void onUnsuccessfulRetrievedFavoriteSites();
    }
}
