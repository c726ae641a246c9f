/*
 * Shows a login form whose mode follows Global.shopper: with no shopper the fields are editable
 * and the button logs in, otherwise the fields are disabled on grey and the button logs out. A
 * login click hides the keyboard, shows progress and blocks touches while an AsyncTask calls
 * WSHelper.authenticateShopper with the typed values; success calls refresh and failure shakes the
 * form. Logout calls the server in the background, then clears local user details and calls
 * refresh. refresh updates the drawer's login item and replaces this fragment with a new
 * LoginFragment, whose view reads Global.shopper again.
 */
package rux.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.navigation.NavigationView;

import rux.app.MainActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.utils.UIUtils;
import rux.bom.MLHelper;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    TextView mHeaderText;
    EditText mShopperUsername;
    EditText mShopperPassword;
    Button mLogin;
    TextView mLoginDesc;
    ProgressBar mProgressBar;

    static final String SHOPPER_ID = "shopperId";
    static final String PASSWORD = "password";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_login, container, false);
        setBackGround(v);

        super.onCreate(savedInstanceState);

        mHeaderText = v.findViewById(R.id.login_label);
        mHeaderText.setText(MLHelper.get("login"));

        mShopperUsername = v.findViewById(R.id.shopper_username);
        mShopperUsername.setHint(MLHelper.get("username"));
        mShopperUsername.setTextColor(Color.BLACK);
        // Editable only while no shopper is set; once one is, both fields are disabled and drawn
        // on grey.
        mShopperUsername.setEnabled(Global.shopper == null ? true : false);
        mShopperUsername.setBackgroundColor(Global.shopper == null ? Color.WHITE : Color.GRAY);

        mShopperPassword = v.findViewById(R.id.shopper_password);
        mShopperPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mShopperPassword.setHint(MLHelper.get("password"));
        mShopperPassword.setTextColor(Color.BLACK);
        mShopperPassword.setEnabled(Global.shopper == null ? true : false);
        mShopperPassword.setBackgroundColor(Global.shopper == null ? Color.WHITE : Color.GRAY);

        mLoginDesc = v.findViewById(R.id.login_desc);
        mLoginDesc.setText(MLHelper.get("loginExplanation"));

        mProgressBar = v.findViewById(R.id.login_progress);

        mLogin = v.findViewById(R.id.login);
        mLogin.setOnClickListener(this);
        // Uses the same Global.shopper test as onClick, so the label names the action a click
        // performs; the spaces pad the text on both sides.
        String key = Global.shopper != null ? "logOut" : "login";
        mLogin.setText("    " + MLHelper.get(key) + "    ");

        return v;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                if (Global.shopper == null) {
                    // Hide the soft keyboard before logging in
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    mProgressBar.setVisibility(View.VISIBLE);
                    // FLAG_NOT_TOUCHABLE stops all touches on the window, so no second login
                    // starts while one runs; onPostExecute clears it.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // Runs on a worker thread, and login reads the text fields from here.
                            return login();
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            // The screen was left (Back) while the login ran.
                            if (getActivity() == null)
                                return;
                            // Progress and the touch block are undone before either outcome, so a
                            // failed login leaves the form usable.
                            mProgressBar.setVisibility(View.GONE);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            if (success)
                                refresh(success);
                            else
                                startAnimation();
                        }

                    }.execute();

                } else {

                    logout();
                }
                break;
        }
    }

    /**
     * Both branches send the trimmed username text and the untrimmed password to
     * WSHelper.authenticateShopper and return its result, so spaces around a password are kept
     * while spaces around a username are dropped.
     */
    protected boolean login() {
        if (isNumeric(mShopperUsername.getText().toString().trim())) {
            double username = Double.parseDouble(mShopperUsername.getText().toString().trim());
            String password = mShopperPassword.getText().toString();

            if (WSHelper.authenticateShopper(getActivity(), mShopperUsername.getText().toString().trim(), password)) {
                return true;
            } else {
                return false;
            }
        } else {
            String username = mShopperUsername.getText().toString().trim();
            String password = mShopperPassword.getText().toString();
            if (WSHelper.authenticateShopper(getActivity(), username, password)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Sets the drawer's login item title and icon from loggedIn, then replaces this fragment with
     * a new LoginFragment using a fade, so the new view rebuilds its fields and button from the
     * current Global.shopper. Needs an attached activity.
     */
    protected void refresh(boolean loggedIn) {
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        MenuItem item = navigationView.getMenu().findItem(R.id.login);
        item.setTitle(MLHelper.get(loggedIn ? "logOut" : "login"));
        item.setIcon(loggedIn ? R.drawable.icon_login : R.drawable.icon_loginarrow);

        MainActivity mainActivity = (MainActivity) getActivity();
        UIUtils.commitFragmentWithAnim(this, new LoginFragment(), R.anim.fade_in, R.anim.fade_out);

        hideKeyboard(mLogin);
    }

    /**
     * One shake animation is started on the button and both fields so they move together to signal
     * a failed login.
     */
    public void startAnimation() {
        Animation shake = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.shake);
        mLogin.startAnimation(shake);
        mShopperUsername.startAnimation(shake);
        mShopperPassword.startAnimation(shake);
    }

    /**
     * True when Double.parseDouble accepts the text: "42", "-3.5", "1e3" and "NaN" give true;
     * "abc" and "" give false. A null argument throws NullPointerException, which is not caught.
     */
    public static boolean isNumeric(final String str) {
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Closes the soft keyboard through the window token of the given button.
     */
    private void hideKeyboard(Button btn) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btn.getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void logout() {

        // The server logout runs in the background; the shopper is cleared and the screen
        // rebuilt once it has finished.
        new AsyncTask<Activity, Void, Void>() {
            @Override
            protected Void doInBackground(Activity... params) {
                // params[0] is the activity passed to execute, read on the UI thread before the
                // task started.
                WSHelper.logout(params[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Local user details are cleared only after the server logout call returns;
                // refresh(false) then switches the menu item back to login and rebuilds the form.
                Util.logoutUserDetails();
                refresh(false);
            }
        }.execute(getActivity());
    }

    /**
     * With restart true, starts the app's launch intent with FLAG_ACTIVITY_CLEAR_TOP and then
     * finishes the host activity; with false it only finishes it.
     */
    public void exitRuxi(Activity activity, boolean restart) {
        if (restart) {
            Intent launchIntent = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
        getActivity().finish();
    }
}
