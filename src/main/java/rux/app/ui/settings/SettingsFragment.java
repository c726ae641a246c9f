/*
 * Runs the settings screen: a profile header, an inline login panel, and rows that open
 * notification, location, help, enquiry, FAQ and terms screens. maintain() refills every label,
 * the logout button and the action bar title; it runs after inflation, on logout and after the
 * login panel slides up. Login starts in loginClicked, goes through LoginTask and returns to
 * onLoginSuccess, onLoginFailed or onError. The code sets the progress bar to 50 when a request
 * starts, 100 on success and -1 on failure, and loginClicked and onError compare against those
 * values. FAQ and terms text arrive through FaqTnCTask in onFinishRetrieving and open in
 * HtmlActivity.
 */
package rux.app.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.appolica.flubber.Flubber;

import rux.app.EnquiryMcdJPActivity;
import rux.app.MainActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.ui.help.HelpActivity;
import rux.app.ui.html.HtmlActivity;
import rux.app.utils.UIUtils;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.misc.Global;
import rux.misc.GlobalSpecific;
import rux.misc.Util;
import rux.ws.BomTuple;
import rux.ws.WSHelper;
import rux.ws.task.FaqTnCTask;
import rux.ws.task.FaqTncTaskType;
import rux.ws.task.LoginTask;

public class SettingsFragment extends BaseFragment implements LoginTask.OnLoginFinishListener, Animation.AnimationListener, FaqTnCTask.OnFinishRetrievingFAQTNCListener {
    
    @Nullable @BindView(R.id.main_layout)
    ViewGroup mSettingsPanel;
    @Nullable @BindView(R.id.profile_layout)
    ViewGroup mProfilePanel;
    @Nullable @BindView(R.id.login_layout)
    ViewGroup mHiddenPanel;
    
    @Nullable @BindView(R.id.notification_view)
    ViewGroup mNotificationPanel;
    @Nullable @BindView(R.id.location_view)
    ViewGroup mLocationPanel;
    @Nullable @BindView(R.id.info_view)
    ViewGroup mInfoPanel;
    @Nullable @BindView(R.id.faq_view)
    ViewGroup mFaqPanel;
    @Nullable @BindView(R.id.help_view)
    ViewGroup mHelpPanel;
    @Nullable @BindView(R.id.enquiry_view)
    ViewGroup mEnquiryPanel;
    
    @BindView(R.id.username_id)
    TextView mUsernameID;
    @BindView(R.id.username_text)
    TextView mUsername;
    @BindView(R.id.password_text)
    TextView mPassword;
    @BindView(R.id.username_label_top)
    TextView mUsernameLabelTop;
    @BindView(R.id.username_label_below)
    TextView mUsernameLabelBelow;
    @BindView(R.id.signin_button)
    Button mBtnSignIn;
    @BindView(R.id.logout_btn)
    Button mLogoutBtn;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    
    @Nullable @BindView(R.id.notification_label)
    TextView notificationLabel;
    @Nullable @BindView(R.id.location_label)
    TextView locationLabel;
    @Nullable @BindView(R.id.enquiry_label)
    TextView enquiryLabel;
    @BindView(R.id.termscond_label)
    TextView termscondLabel;
    @BindView(R.id.faqLabel)
    TextView faqLabel;
    @BindView(R.id.appinfo_label)
    TextView helpLabel;
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
    
        ButterKnife.bind(this, view);
    
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the username or password clears the success or failure value left on
                // the progress bar.
                if(mProgressBar.getProgress() != 0)
                    mProgressBar.setProgress(0);
            }
        
            @Override
            public void afterTextChanged(Editable s) {}
        };
    
        mUsername.addTextChangedListener(watcher);
        mPassword.addTextChangedListener(watcher);
    
        // Fills the labels once the views are bound.
        maintain();
        
        return view;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @OnClick({R.id.username_id, R.id.profile_layout, R.id.username_label_below})
    public void profileClicked(){
        // The login panel opens only when no shopper is logged in and no active client is set.
        if(Global.shopper == null && Global.ACTIVE_CLIENT.equals("")) {
            mHiddenPanel.setVisibility(View.VISIBLE);
            UIUtils.animateWithFlubber(mHiddenPanel, Flubber.AnimationPreset.SLIDE_DOWN);
            UIUtils.animateWithFlubber(mProfilePanel, Flubber.AnimationPreset.ALPHA);
        }
    }
    @OnClick(R.id.signin_button)
    public void loginClicked(){
        // After a failed login, the first tap only clears the -1 value; the next tap logs in.
        if(mProgressBar.getProgress() == -1){ // error
            mProgressBar.setProgress(0);
        } else {
            // Marks the request as pending (50) and hides the button, so it cannot be tapped again
            // while LoginTask runs.
            mProgressBar.setIndeterminate(true);
            mProgressBar.setProgress(50);
            mBtnSignIn.setVisibility(View.INVISIBLE);
            login();
        }
    }

    @OnClick(R.id.login_layout)
    public void loginLayoutTapped(){
        // Tapping the panel dismisses the keyboard and slides the panel away at once, with no
        // delay.
        hideSoftKeyboard();
        pushLoginViewUpWithDelayed(0);
    }
    @OnClick(R.id.logout_btn)
    public void logoutClicked(){
        showLoading();
        // The result arrives in onLogoutSuccess or onLogoutFail; maintain() runs now and again in
        // those callbacks.
        new LoginTask().callbackTo(this, LoginTask.class).logout();
        maintain();
    }
    
    @Optional @OnClick({R.id.notification_view, R.id.notification_layout})
    public void openNotification(){
        UIUtils.animateWithFlubber(mNotificationPanel, Flubber.AnimationPreset.ALPHA);
        startNotificationSettings();
    }
    @Optional @OnClick({R.id.location_view, R.id.location_layout})
    public void openLocation(){
        UIUtils.animateWithFlubber(mLocationPanel, Flubber.AnimationPreset.ALPHA);
        this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
    @Optional @OnClick({R.id.info_view, R.id.info_layout})
    public void openTnc(){
        UIUtils.animateWithFlubber(mInfoPanel, Flubber.AnimationPreset.ALPHA);
        // Fetches the terms text for the current locale and org, passing the task a connectivity
        // check URL; the result comes back in onFinishRetrieving.
        new FaqTnCTask()
                .forLcid(Common.getLocaleLcid())
                .forOrg(GlobalSpecific.ACTIVE_CLIENT)
                .callbackTo(this, FaqTnCTask.class)
                .type(FaqTncTaskType.TNC_TASK_TYPE)
                .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }
    @Optional @OnClick({R.id.faq_view, R.id.faq_layout})
    public void openFaq(){
        UIUtils.animateWithFlubber(mFaqPanel, Flubber.AnimationPreset.ALPHA);
        // Same request as openTnc, but with the FAQ type.
        new FaqTnCTask()
                .forLcid(Common.getLocaleLcid())
                .forOrg(GlobalSpecific.ACTIVE_CLIENT)
                .callbackTo(this, FaqTnCTask.class)
                .type(FaqTncTaskType.FAQ_TASK_TYPE)
                .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }
    @Optional @OnClick({R.id.help_view, R.id.help_layout})
    public void openHelp(){
        UIUtils.animateWithFlubber(mHelpPanel, Flubber.AnimationPreset.ALPHA);
        Util.safeStartActivity(getActivity(), HelpActivity.class);
    }
    @Optional @OnClick({R.id.enquiry_view, R.id.enquiry_layout})
    public void openEnquiry() {
        UIUtils.animateWithFlubber(mEnquiryPanel, Flubber.AnimationPreset.ALPHA);
        Util.safeStartActivity(getActivity(), EnquiryMcdJPActivity.class);
    }

    @Override
    public void onLoginSuccess() {
        // Ends the pending state and brings the sign-in button back.
        mProgressBar.setIndeterminate(false);
        mProgressBar.setProgress(100);
        mBtnSignIn.setVisibility(View.VISIBLE);
        
        // Waits one second before sliding the login panel up; onAnimationEnd then hides it and
        // refreshes the labels.
        pushLoginViewUpWithDelayed(1000);
        
        hideSoftKeyboard();
        hideLoading();
    }
    
    @Override
    public void onLoginFailed(String message) {
        mProgressBar.setIndeterminate(false);
        // Sets the -1 failure value that loginClicked checks.
        mProgressBar.setProgress(-1);
        mBtnSignIn.setVisibility(View.VISIBLE);

        hideSoftKeyboard();
        hideLoading();
        onLoginFailedError();
    }

    public void onLoginFailedError(){
        // Chooses the message key by connectivity: "noConnection" when offline, otherwise
        // "invalidLogin".
        String message = MLHelper.get(WSHelper.isNotConnected(getActivity())? "noConnection" : "invalidLogin");
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        View view = toast.getView();
        // A text toast has no view from Android 11 on; it is then shown unstyled.
        if (view != null) {
            view.setBackgroundColor(Color.parseColor("#00ff0000"));
            TextView toastMessage = view.findViewById(android.R.id.message);
            toastMessage.setTextColor(getResources().getColor(R.color.white));
        }
        toast.show();
    }
    
    @Override
    public void onLogoutSuccess() {
        // Runs before maintain(), so the refreshed labels and logout button reflect the state it
        // leaves.
        Util.logoutUserDetails();

        maintain();
        mProgressBar.setProgress(0);
        hideLoading();
    }
    
    @Override
    public void onLogoutFail(String errorMessage) {
        maintain();
        onError(errorMessage);
        hideLoading();
    }
    
    @Override
    public void onAnimationStart(Animation animation) {}
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the slide started by pushLoginViewUpWithDelayed registers this listener, so this
        // ends that flow: the panel is hidden, the labels are refreshed and the progress value is
        // reset.
        mHiddenPanel.setVisibility(View.INVISIBLE);
        maintain();
        mProgressBar.setProgress(0);
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {}
    
    /**
     * Sends the typed credentials with the host activity; this fragment receives the result.
     */
    private void login(){
        new LoginTask()
                .withUsername(mUsername.getText().toString())
                .withPassword(mPassword.getText().toString())
                .requestedByActivity(this.getActivity())
                .callbackTo(this, LoginTask.class)
                .login();
    }
    
    private void pushLoginViewUpWithDelayed(int delay) {
        // A Handler built without a Looper posts to the calling thread's looper, here the UI
        // thread of the click or callback.
        Handler handler = new Handler();
        float curY = mHiddenPanel.getY();
        // The deltas run from the panel's Y to Y minus its height, moving it up by its full height
        // over 500 ms; with Y 200 and height 300 it animates from 200 to -100.
        TranslateAnimation animate = new TranslateAnimation(0, 0, curY, curY - mHiddenPanel.getHeight());
        animate.setDuration(500);
        animate.setAnimationListener(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The animation is built at call time, using the Y read then, but starts only
                // after the delay.
                mHiddenPanel.startAnimation(animate);
            }
        }, delay);
    }
    
    private void populateProfilePanel(){
        // Shows the localized user-id label followed by the device user's id, and the app version
        // prefixed with "v".
        mUsernameID.setText(String.format("%s %s", MLHelper.get("userId"), DeviceUserObject.getId(Common.getDeviceUser(this.getActivity()))));
        mUsernameLabelTop.setText(String.format("v%s", Global.ruxVersionName));
        // The text under the name is set only when there is no active client: the login prompt if
        // no shopper is logged in, otherwise the shopper code.
        if(Global.ACTIVE_CLIENT.equals("")) {// show login
            mUsernameLabelBelow.setText(Global.shopper == null ? MLHelper.get("login"): Global.shopper.getShopperCode());
        }
    }
    private void populateSettingsPanel(){
        notificationLabel.setText(MLHelper.get("notifications"));
        locationLabel.setText(MLHelper.get("locationServices"));

        termscondLabel.setText(MLHelper.get("termsAndConds"));
        faqLabel.setText(MLHelper.get("checkFAQ"));
        helpLabel.setText(MLHelper.get("help"));
        // The enquiry label is the only one here that is checked for null.
        if(enquiryLabel != null)
            enquiryLabel.setText(MLHelper.get("enquiries"));
    }
    
    private void maintainLogoutButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout when logged out.
        mLogoutBtn.setVisibility( Global.shopper == null ? View.INVISIBLE : View.VISIBLE);
    }
    
    @SuppressLint("DefaultLocale")
    private void maintain(){
        populateProfilePanel();
        populateSettingsPanel();
        maintainLogoutButton();
        maintainLoginScreenText();
    
        // The title is the localized "more" text with every period removed, so "More..." becomes
        // "More".
        if (getActivity() != null && ((MainActivity) getActivity()).getSupportActionBar() != null){
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(MLHelper.get("more").replace(".", ""));
        }
    }
    
    private void maintainLoginScreenText(){
        mUsername.setHint(MLHelper.get("username"));
        mPassword.setHint(MLHelper.get("password"));
        mBtnSignIn.setText(MLHelper.get("login"));
        mLogoutBtn.setText(MLHelper.get("logOut"));
    }
    
    // Opens the app's notification settings, using the extras each API level expects
    private void startNotificationSettings(){
        Activity activity = this.getActivity();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        if (UIUtils.isAfterVersion(Build.VERSION_CODES.O)){
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if (UIUtils.isAfterVersion(Build.VERSION_CODES.LOLLIPOP)){
            // Between the two version checks, the older app_package and app_uid extras carry the
            // app's identity.
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {
            // Past both version checks no settings screen opens; the user only gets an alert.
            Util.alert(activity,"Warning!", "Operation not supported for your OS version", 0);
            return;
        }
        
        this.startActivity(intent);
    }

    protected void hideSoftKeyboard() {
        // Hiding needs the window token of the focused view; with no activity or no focused view
        // nothing happens.
        View view = null;
        if (getActivity() != null) {
            view = getActivity().getCurrentFocus();
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onFinishRetrieving(BomTuple faqOrTnc, String pageTitle) {

        Intent intent = new Intent(getActivity(), HtmlActivity.class);
        // The retrieved tuple's "content" element becomes the HTML body, under the page title.
        intent.putExtra(HtmlActivity.CONTENT, faqOrTnc.getTuple().getElemByKey("content").getStringVal());
        intent.putExtra(HtmlActivity.TITLE, pageTitle);
        startActivity(intent);
    }

    @Override
    public void onError(String error){
        super.onError(error);
        // A base error during a pending login (50) turns it into a failure (-1) and brings the
        // button back for a retry.
        if(mProgressBar.getProgress() == 50) { // login request still pending
            mProgressBar.setProgress(-1);
            mBtnSignIn.setVisibility(View.VISIBLE);
        }
    }
}
