/*
 * Searches for sites near Util.location for a client ID and a search query after a connectivity
 * probe. It returns the results to the listener together with the caller's swipe flag. Fields
 * default to empty strings and false. When no location is present, it waits once for 2000 ms, then
 * sends whatever Util.location holds at that point.
 */
package rux.ws.task;

import android.util.Log;

import java.util.List;

import rux.bom.SiteSummary;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * Async Task which retrieve nearby sites.
 **/
public class RetrieveNearbySitesTask
        extends AsyncConnectivityTask<Void, Void, List<SiteSummary>,
        RetrieveNearbySitesTask.OnFinishRetrieveSiteListener> {

    private String TAG = RetrieveNearbySitesTask.class.getSimpleName();
    private String mClientId;
    private String mSearchQuery;
    private boolean mSwipe;

    /**
     * Private, so instances come from retrieveSites(); forClient, withSearchQuery, isSwipe and
     * callbackTo then configure them.
     */
    private RetrieveNearbySitesTask () {
        mClientId = "";
        mSearchQuery = "";
        mSwipe = false;
    }

    public static RetrieveNearbySitesTask retrieveSites() {
        return new RetrieveNearbySitesTask();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<SiteSummary> doInBackground(Void... voids) {
        // Checks once and sleeps 2000 ms. The location is read again after the wait, so a location
        // set during it is used.
        if (Util.location == null || Util.location.getLatitude() == 0) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // Passes the shared location as it is at this moment. The client ID and query default to
        // empty strings if not set.
        return WSHelper.getNearbySites(Util.location, mClientId, mSearchQuery);
    }

    @Override
    protected void onPostExecute(List<SiteSummary> siteSummaries) {
        super.onPostExecute(siteSummaries);
        // mSwipe is passed back unchanged and has no effect on the request.
        mCallback
                .onSuccessfullyRetrievedSites(siteSummaries, mSwipe);
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        // On a probe failure only onError is called; the success callback does not fire.
        mCallback.onError(message);
    }

    public RetrieveNearbySitesTask forClient(String clientID) {
        mClientId = clientID;
        return this;
    }

    public RetrieveNearbySitesTask withSearchQuery(String query) {
        mSearchQuery = query;
        return this;
    }

    public RetrieveNearbySitesTask isSwipe(boolean swipe) {
        mSwipe = swipe;
        return this;
    }

    public interface OnFinishRetrieveSiteListener extends WSTaskListener{
        void onSuccessfullyRetrievedSites(List<SiteSummary> result, boolean swipe);
    }
}
