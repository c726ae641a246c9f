/*
 * Fetches either the FAQ or the terms and conditions for an organisation and language code after a
 * connectivity probe. It hands the result to the listener with a localized page title. The type
 * set through type() picks both the web call, via FaqTncTaskType.call, and the title key.
 */
package rux.ws.task;

import rux.bom.MLHelper;
import rux.ws.BomTuple;

/**
 * Async Task which retrieve FAQ / TnC
 **/
public class FaqTnCTask extends AsyncConnectivityTask<Void, Void, BomTuple,
        FaqTnCTask.OnFinishRetrievingFAQTNCListener> {

    String mOrgId;
    String mLcid;
    /**
     * Must be set before execution, because doInBackground calls through it without a null check.
     */
    FaqTncTaskType mTask;

    public FaqTnCTask () {}

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onError(message);
    }

    @Override
    protected BomTuple doInBackground(Void... voids) {
        return mTask.call(mOrgId, mLcid);
    }

    @Override
    protected void onPostExecute(BomTuple bomTuple) {
        super.onPostExecute(bomTuple);
        // The title key follows the type: FAQ_TASK_TYPE looks up "checkFAQ", and any other value,
        // TNC_TASK_TYPE here, looks up "termsAndConds".
        mCallback.onFinishRetrieving(bomTuple, MLHelper.get(
                mTask == FaqTncTaskType.FAQ_TASK_TYPE ? "checkFAQ" : "termsAndConds"));
    }

    public FaqTnCTask forOrg(String orgID) {
        mOrgId = orgID;
        return this;
    }

    public FaqTnCTask forLcid(String lcid) {
        mLcid = lcid;
        return this;
    }

    public FaqTnCTask type(FaqTncTaskType type) {
        mTask = type;
        return this;
    }

    public interface OnFinishRetrievingFAQTNCListener extends WSTaskListener {
        void onFinishRetrieving(BomTuple faqOrTnc, String pageTitle);
    }
}
