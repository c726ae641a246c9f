/*
 * Fetches the user guide list for an organisation and language code from the web service after a
 * connectivity probe and hands it to the listener. Probe failures go to onError with the probe's
 * message.
 */
package rux.ws.task;

import java.util.List;

import rux.bom.UserGuide;
import rux.ws.WSHelper;

public class RetrieveUserGuideTask
        extends AsyncConnectivityTask<Void, Void, List<UserGuide>,
        RetrieveUserGuideTask.OnFinishRetrievGuidesListener> {

    String mOrgId;
    String mLcid;

    public RetrieveUserGuideTask() {}

    /**
     * Static factory. The org and lcid are set afterwards with forOrg and forLcid, and stay null
     * if skipped.
     */
    public static RetrieveUserGuideTask retrieveUserGuideFor () {
        return new RetrieveUserGuideTask();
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
    protected List<UserGuide> doInBackground(Void... voids) {
        // Runs off the main thread with whatever org and lcid were set, null included.
        return WSHelper.getUserGuide(mOrgId, mLcid);
    }

    @Override
    protected void onPostExecute(List<UserGuide> userGuides) {
        super.onPostExecute(userGuides);
        mCallback.onSuccessfullyRetrieveGuides(userGuides);
    }

    public RetrieveUserGuideTask forOrg(String orgID) {
        mOrgId = orgID;
        return this;
    }

    public RetrieveUserGuideTask forLcid(String lcID) {
        mLcid = lcID;
        return this;
    }
    
    public interface OnFinishRetrievGuidesListener extends WSTaskListener {
        void onSuccessfullyRetrieveGuides(List<UserGuide> result);
    }
}
