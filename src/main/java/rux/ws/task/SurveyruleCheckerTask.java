package rux.ws.task;

import android.app.Activity;

import rux.bom.RuleResponse;
import rux.bom.document.CampaignDocument;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * Async Task which checks the survey rules of a campaign at a site before a survey starts.
 **/
public class SurveyruleCheckerTask
        extends AsyncConnectivityTask<Void, Void, RuleResponse,
        SurveyruleCheckerTask.RuleCallbackListener> {

    /**
     * Needed both by Util.isCBReady and by each checkSurveyRules call.
     */
    private Activity mActivity;
    private long mSiteId;
    private long mCampId;

    private SurveyruleCheckerTask () {}

    public static SurveyruleCheckerTask checkRuleFor() {
        return new SurveyruleCheckerTask();
    }

    public SurveyruleCheckerTask campId(long campId) {
        mCampId = campId;
        return this;
    }

    public SurveyruleCheckerTask siteId(long siteId) {
        mSiteId = siteId;
        return this;
    }

    public SurveyruleCheckerTask requestedByActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    @Override
    protected RuleResponse doInBackground(Void... voids) {
        // With the local database ready the campaign document is checked locally, as the old
        // screens do; otherwise the server checks the campaign id. The probe has just succeeded.
        if (Util.isCBReady(mActivity)) {
            // The local path passes the campaign document, and the server path below passes the
            // bare campaign id.
            return WSHelper.checkSurveyRules(mActivity, mSiteId, CampaignDocument.getSingleCampaign(mActivity, mCampId), false);
        }
        return WSHelper.checkSurveyRules(mActivity, mSiteId, mCampId, false);
    }

    @Override
    protected void onPostExecute(RuleResponse response) {
        super.onPostExecute(response);
        // A null response lets the survey go ahead, as in the other callers of checkSurveyRules.
        if (response == null || response.canDoSurvey()) {
            // The ids are passed back so the listener knows which site and campaign passed.
            mCallback.onRulecheckSucceed(mSiteId, mCampId);
        } else {
            // Static and dynamic text are joined on a new line, for example "Limit reached" and
            // "Try in 3 days".
            mCallback.onRulecheckfailed(response.getStaticText() + "\n" + response.getDynamicText());
        }
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        // A failed probe skips the rule check entirely and reports the probe's message.
        mCallback.onError(message);
    }

    public interface RuleCallbackListener extends WSTaskListener {
        void onRulecheckSucceed(long siteId, long campId);
        void onRulecheckfailed(String errorMsg);
    }
}
