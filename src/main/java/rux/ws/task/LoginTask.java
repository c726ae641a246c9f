/*
 * Performs either a shopper login or a logout against the web service, chosen by mLogin, behind a
 * connectivity probe. login() and logout() set that flag and start the probe against a fixed URL.
 * On success the task executes, doInBackground runs the matching WSHelper call, and onPostExecute
 * routes the Boolean to the login or logout callbacks. Username, password, activity and listener
 * must be set before login().
 */
package rux.ws.task;

import android.app.Activity;

import rux.bom.MLHelper;
import rux.ws.WSHelper;

public class LoginTask extends AsyncConnectivityTask<Void, Void, Boolean, LoginTask.OnLoginFinishListener> {

    Activity mActivity;
    String mUsername;
    String mPassword;
    boolean mLogin; // this is used to tell whether we are doing login or logout.

    /* Construct LoginTask */
    public LoginTask() {}

    @Override
    protected Boolean doInBackground(Void... voids) {
        // trim() removes surrounding whitespace from the username only; the password is sent as
        // given. A null username would fail at trim().
        if (mLogin) {
            return WSHelper.authenticateShopper(mActivity, mUsername.trim(), mPassword);
        } else {
            /* this is trigger logout */
            WSHelper.logout(mActivity);
            // Logout always returns true, so callBackLogout always reaches onLogoutSuccess on this
            // path.
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        // mLogin is read again on the main thread, so it must not change between login() or
        // logout() and completion.
        if (mLogin){
            callBackLogin(bool);
        } else {
            callBackLogout(bool);
        }
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        // Ignores the probe's message and fetches the network error text again from the same
        // MLHelper call the probe used.
        mCallback.onError(MLHelper.getNetworkErrorBody());
    }

    private void callBackLogin(Boolean isSuccess) {
        if (isSuccess) {
            mCallback.onLoginSuccess();
        } else {
            mCallback.onLoginFailed("Failed to Login");
        }
    }

    private void callBackLogout (Boolean isSuccess) {
        if (isSuccess) {
            mCallback.onLogoutSuccess();
        } else {
            mCallback.onLogoutFail("");
        }
    }


    public LoginTask withUsername(String username) {
        mUsername = username;
        return this;
    }

    public LoginTask withPassword(String password) {
        mPassword = password;
        return this;
    }

    public LoginTask requestedByActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    /**
     * Sets the mode before the probe, because doInBackground and onPostExecute both branch on it.
     * An AsyncTask can be executed only once, so one LoginTask instance serves a single login or a
     * single logout.
     */
    public void login () {
        mLogin = true;
        executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    public void logout() {
        mLogin = false;
        executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    public interface OnLoginFinishListener extends WSTaskListener {
        void onLoginSuccess();
        void onLoginFailed(String message);
        void onLogoutSuccess();
        void onLogoutFail(String message);
    }
}
