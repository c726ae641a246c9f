package rux.ws.task;

import android.app.Activity;

import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.misc.Global;
import rux.ws.WSHelper;

/**
 * Async Task which creates a new survey for a site and campaign.
 **/
public class StartSurveyTask
        extends AsyncConnectivityTask<Void, Void, QnrDataDetails,
        StartSurveyTask.OnFinishRetrievingSurveyListener> {

    private Activity mActivity;
    /**
     * Ids left unset stay 0 and are sent as 0.
     */
    private long mSiteId;
    private long mCampId;
    private long mLcid;

    private StartSurveyTask () {}

    public static StartSurveyTask createNewSurveyWith() {
        return new StartSurveyTask();
    }

    public StartSurveyTask siteId(long siteId) {
        mSiteId = siteId;
        return this;
    }

    public StartSurveyTask campId(long campId) {
        mCampId = campId;
        return this;
    }

    public StartSurveyTask lcid(long lcid) {
        mLcid = lcid;
        return this;
    }

    /**
     * The activity is handed on to WSHelper.createNewSurvey.
     */
    public StartSurveyTask requestedByActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    @Override
    protected QnrDataDetails doInBackground(Void... voids) {
        QnrDataDetails qnrData = QnrDataDetails.createNewEmptyQnrDataDetails(mSiteId, mCampId, mLcid);
        // No assignment number here; QnrActivity reads it back when the survey is submitted.
        Global.surveyUsername = null;
        // The probe has just succeeded, so the survey is created online.
        return WSHelper.createNewSurvey(mActivity, qnrData, false);
    }

    @Override
    protected void onPostExecute(QnrDataDetails qnrData) {
        super.onPostExecute(qnrData);
        // A null survey goes to onError, the path that hides the loading view.
        if (qnrData != null) {
            mCallback.onStartSurveySuccess(qnrData);
        } else {
            // The error text is looked up under the key "cantLoadSurvey".
            mCallback.onError(MLHelper.get("cantLoadSurvey"));
        }
    }

    @Override
    void applyConnectionSuccess() {
        // The task runs only once the connectivity probe has passed.
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        // The probe's message reaches the listener unchanged.
        mCallback.onError(message);
    }

    public interface OnFinishRetrievingSurveyListener extends WSTaskListener {
        void onStartSurveySuccess(QnrDataDetails qdd);
    }
}
