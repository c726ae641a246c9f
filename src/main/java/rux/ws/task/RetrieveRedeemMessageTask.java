/*
 * Fetches the redeem message for an organisation and language code after a connectivity probe. It
 * stores the message content in Global.gRedeemMessage under the organisation ID. No listener
 * callback fires on success or on probe failure; results are read from that shared map.
 */
package rux.ws.task;

import rux.bom.RedeemMessage;
import rux.misc.Global;
import rux.ws.WSHelper;

public class RetrieveRedeemMessageTask
        extends AsyncConnectivityTask<Void, Void, RedeemMessage,
        RetrieveRedeemMessageTask.OnFinishRetrieveRedeemMessageListener> {

    private String mOrgId;
    private String mLcid;

    public static RetrieveRedeemMessageTask retrieveRedeemMessage() {
        return new RetrieveRedeemMessageTask();
    }

    public RetrieveRedeemMessageTask forOrg(String orgID) {
        mOrgId = orgID;
        return this;
    }

    public RetrieveRedeemMessageTask forLcid(String lcID) {
        mLcid = lcID;
        return this;
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    public void executeWithConnectivityCheckingAgainstURL(String url) {
        super.executeWithConnectivityCheckingAgainstURL(url);
    }

    @Override
    public void onError(String message) {
        super.onError(message);
    }

    @Override
    void applyOnConnectionFailure (String message) {}

    @Override
    protected RedeemMessage doInBackground(Void... voids) {
        return WSHelper.getRedeemMessage(mOrgId, mLcid);
    }

    @Override
    protected void onPostExecute(RedeemMessage message) {
        super.onPostExecute(message);
        // Keyed only by organisation ID, not by language code, so runs for different language
        // codes of one organisation share a key.
        Global.gRedeemMessage.put(mOrgId, message.getContent());
    }

    public interface OnFinishRetrieveRedeemMessageListener extends WSTaskListener {
        void onSuccessfullyRetrieveRedeemMessage(String message);
    }
}
