package rux.ws.task;

import android.util.Log;

import java.util.List;

import rux.bom.SiteSummary;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * Async Task which searches sites by keyword around the current location.
 **/
public class SearchSiteTask
        extends AsyncConnectivityTask<Void, Void, List<SiteSummary>,
        SearchSiteTask.OnFinishSearchSiteListener> {

    /**
     * Searches sites near Util.location filtered by client and search query.
     */
    private String TAG = SearchSiteTask.class.getSimpleName();
    private String mClientId;
    private String mSearchQuery;

    private SearchSiteTask () {
        // Empty strings stand for an unset client and query, so neither is ever null unless null
        // is passed in.
        mClientId = "";
        mSearchQuery = "";
    }

    public static SearchSiteTask searchSites() {
        return new SearchSiteTask();
    }

    @Override
    protected List<SiteSummary> doInBackground(Void... voids) {
        // Latitude exactly 0 counts as no fix; waits one 2000 ms period, as the nearby task does.
        if (Util.location == null || Util.location.getLatitude() == 0) {
            try {
                // Waits once only; the location is not checked again after the sleep.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupted wait is only logged, and the search still goes ahead.
                Log.e(TAG, e.getMessage());
            }
        }
        // Without a fix the lookup fails inside WSHelper and returns an empty list.
        return WSHelper.getSiteSummaryByOrgId(Util.location, mClientId, mSearchQuery);
    }

    @Override
    protected void onPostExecute(List<SiteSummary> siteSummaries) {
        super.onPostExecute(siteSummaries);
        // The listener gets the list even when it is empty.
        mCallback.onSuccessfullySearchSites(siteSummaries);
    }

    @Override
    void applyConnectionSuccess() {
        // Runs only after the connectivity probe has succeeded.
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onError(message);
    }

    public SearchSiteTask forClient(String clientID) {
        mClientId = clientID;
        return this;
    }

    public SearchSiteTask withSearchQuery(String query) {
        mSearchQuery = query;
        return this;
    }

    public interface OnFinishSearchSiteListener extends WSTaskListener {
        void onSuccessfullySearchSites(List<SiteSummary> sites);
    }
}
