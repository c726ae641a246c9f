/*
 * Shows a survey one question at a time and moves through it with previous, next and submit
 * buttons. onStart loads the pending survey when the activity is flagged as needing an update and
 * asks WSHelper for the current position. loadQtn renders that position's text, prefix image,
 * sub-text and acknowledgment checkbox, then hands the answer area to a QtnGui cached on
 * Global.pendingSurvey. Clicks go through gotoQtn, which saves the answer with okQtn and runs
 * per-question checks, after which goToQtnCont fetches a new position and calls loadQtn again
 * while maintain updates the buttons. Much of the shared state lives in static Global fields, and
 * activity and permission results are forwarded to static listeners.
 */
package rux.app;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appolica.flubber.Flubber;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rux.app.app.BaseActivity;
import rux.app.utils.Logger;
import rux.app.utils.UIUtils;
import rux.bom.ActivityState;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.EmbeddedImages;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.QnrDataPos;
import rux.bom.QtnData;
import rux.bom.SiteObject;
import rux.bom.UserFactory;
import rux.bom.qtn.QtnGui;
import rux.misc.Global;
import rux.misc.QtnAlert;
import rux.misc.Util;
import rux.ws.Symbol;
import rux.ws.Tuple;
import rux.ws.WSHelper;

/**
 * Implements OnClickListener itself, so the previous, next and submit buttons all share onClick,
 * which dispatches on the view id.
 */
public class QnrActivity extends BaseActivity implements OnClickListener {
    /**
     * Overlay shown while work is in progress; it is raised to the front and consumes touches, and
     * only with an empty ACTIVE_CLIENT do disableUserInteraction and enableUserInteraction toggle
     * it.
     */
    @BindView(R.id.loadingwheelQnr)
    View loadingWheel;
    boolean halfwayMessageDisplayed = false;
    
    /**
     * Answer widgets for the question on screen; the same instance is stored as the pending
     * survey's current QtnGui, and okQtn saves the answer it holds.
     */
    QtnGui qtnGui;
    
    @BindView(R.id.loading_progressbar)
    View loadingProgressBar;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private ImageView mImagePrefixView;
    private Button mNextButton;
    private Button mSubmitButton;
    private Button mPreviousButton;
    SharedPreferences mPrefs;
    /**
     * Per-question record, keyed by question name, of whether the acknowledgment checkbox was
     * ticked when the user moved on; loadQtn restores the box from it, and questions whose
     * checkbox was hidden are stored as false.
     */
    HashMap<String, Boolean> agreementMap;
    LinearLayout answerLayout;
    /**
     * Position returned by the last WSHelper navigation call; loadQtn treats null as past the last
     * question and finishes the activity.
     */
    QnrDataPos currPos;
    TextView qtnText;
    private TextView qtnTextLabel;
    private CheckBox qtnSubTextCheckBox;
    private TextView qtnSubText;
    /**
     * Filled in onPreExecute of the submit task on the UI thread and read by its doInBackground.
     */
    Location location;
    /**
     * Written by the receipt check on the background thread and read in onPostExecute on the UI
     * thread.
     */
    private boolean validReceipt;
    /**
     * Direction of the move in progress, set by gotoQtn and read later by goToQtnCont, possibly
     * after the asynchronous receipt check, and by submit for its acknowledgment check.
     */
    private boolean next;
    private ImageView scrollIndicator;
    /**
     * Set once the indicator has been shown for the current question so later layout passes do not
     * show it again; loadQtn clears it.
     */
    private boolean scrollIndicatorShown = false;
    /**
     * True once the user has touched the scroll view on this question; only then does a scroll
     * change hide the indicator.
     */
    private boolean aTouchScrolled = false;

    /**
     * Shows the loading wheel only when no client is active and hides the loading progress bar
     * when the layout has one; enableUserInteraction reverses both steps.
     */
    public void disableUserInteraction() {
        if (Global.ACTIVE_CLIENT.equals("")) {
            loadingWheel.setVisibility(View.VISIBLE);
        }
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    public void enableUserInteraction() {
        if (Global.ACTIVE_CLIENT.equals("")) {
            loadingWheel.setVisibility(View.GONE);
        }
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the layout chosen by UserFactory, binds views and applies client-specific labels
     * and colours; loading the question itself is left to onStart through the needs-update flag
     * set at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind and every findViewById below, otherwise
        // the views they look up are null.
        setLayout(UserFactory.getQnrActivity(this));
        ButterKnife.bind(this);

        if (!Global.ACTIVE_CLIENT.equals("")) {
            loadingWheel.setVisibility(View.GONE);
        }

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        mProgressText = findViewById(R.id.progress_text);
        mProgressText.setTextColor(getResources().getColor(R.color.progress_bar_text));
        mProgressBar = findViewById(R.id.progress_bar);

        mNextButton = findViewById(R.id.next);
        mNextButton.setOnClickListener(this);

        mSubmitButton = findViewById(R.id.submit);
        mSubmitButton.setOnClickListener(this);

        mPreviousButton = findViewById(R.id.previous);
        mPreviousButton.setOnClickListener(this);

        mImagePrefixView = findViewById(R.id.image_prefix_view);

        // Active clients get localised labels, and each button gets a third of the screen width so
        // all three fit in one row.
        if (!Global.ACTIVE_CLIENT.equals("")) {
            mNextButton.setText(MLHelper.get("next"));
            mNextButton.setWidth(Global.SCREEN_WIDTH/3);

            mSubmitButton.setText(MLHelper.get("submit"));
            mSubmitButton.setWidth(Global.SCREEN_WIDTH/3);

            mPreviousButton.setText(MLHelper.get("previous"));
            mPreviousButton.setWidth(Global.SCREEN_WIDTH/3);
        }

        agreementMap = new HashMap<>();
        // The arrow wrapper and indicator are brought to the front so the scroll indicator draws
        // above the scrolling content.
        scrollIndicator = findViewById(R.id.scrollIndicatorContainer);
        ((LinearLayout)findViewById(R.id.arrowwrapper)).bringToFront();
        scrollIndicator.bringToFront();

        // qtnText is assigned only further down, so the question text view is looked up here.
        if (Global.QNR_TEXT_TYPE != -1) {
            ((TextView)findViewById(R.id.qtn_text)).setTypeface(null, Global.QNR_TEXT_TYPE);
        }

        answerLayout = findViewById(R.id.qnr_container);
        
        UserFactory.setClientSettings(this, null);
        qtnText = ((TextView)findViewById(R.id.qtn_text));

        // One client constant gets its own text colour on all three buttons.
        if (Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)) {
            mNextButton.setTextColor(getResources().getColor(R.color.qnr_text));
            mSubmitButton.setTextColor(getResources().getColor(R.color.qnr_text));
            mPreviousButton.setTextColor(getResources().getColor(R.color.qnr_text));
        }

        // the loading wheel swallows all touches while it is shown
        loadingWheel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        qtnTextLabel = findViewById(R.id.bottom_text);
        qtnSubTextCheckBox = findViewById(R.id.bottom_text_checkbox);
        qtnSubText = findViewById(R.id.bottom_text_checkbox_text);
        // Raised last, so the wheel ends up above the scroll indicator raised earlier.
        loadingWheel.bringToFront();

        Global.sendFAScreenOnly(this, "Questionnaire");
        // Marks the activity as needing an update so the onStart that follows loads the pending
        // survey.
        ActivityState.setNeedsUpdate(this, true);
    }

    /**
     * The menu key is consumed so no options menu opens; every other key gets the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads only when the activity is flagged as needing an update and clears the flag afterwards,
     * so returning from another screen does not reload unless the flag was set again. A failed
     * survey load returns after its alert and any exception is swallowed; in both cases the flag
     * stays set.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (ActivityState.needsUpdate(this)) {
            if (!Global.pendingSurvey.isEmpty()) {
                long id = Global.pendingSurvey.getQnrData().getId();
                Global.sendFAScreenOnly(this, "Questionnaire_" + String.valueOf(Global.pendingSurvey.getQnrData().getCampId()));
                if (!WSHelper.loadSurvey(this, id)) {
                    Util.alert(this, MLHelper.get("cantLoadSurvey"), "", 1);
                    return;
                }
                // gotoCurrQtn returns the position the survey was left on, so a resumed survey
                // reopens at that question.
                QnrDataPos qnrPos = WSHelper.gotoCurrQtn(this, id);
                loadQtn(qnrPos);
            }
            // Refreshes title bar and buttons for whatever currPos now holds, even when there was
            // no pending survey to load.
            this.maintain(currPos.getCurrQtn());
            ActivityState.setNeedsUpdate(this, false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public LinearLayout getAnswerLayout() {
        return answerLayout;
    }

    /**
     * Builds the stamp by concatenating day of week, zero-based month and year with no separators;
     * for example day 3 and month 11 give "311" followed by the year digits. commit writes the
     * preference synchronously.
     */
    private void saveLastSurveyTime() {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_WEEK);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        String completedStamp = String.valueOf(day) + String.valueOf(month) + String.valueOf(year);

        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString(Global.LAST_SURVEY_DATE,completedStamp);
        prefsEditor.commit();
    }

    /**
     * Renders qnrPos in order: progress, question text with links, optional prefix image, sub-text
     * as either a plain label or an acknowledgment checkbox, then the answer widgets and button
     * state. A null position finishes the activity.
     */
    protected void loadQtn(QnrDataPos qnrPos) {
        //reset
        scrollIndicator.setVisibility(View.INVISIBLE);
        scrollIndicatorShown = false;
        aTouchScrolled = false;

        // Scrolls back to the top so a new question is not shown at the previous question's scroll
        // offset.
        ScrollView sv = findViewById(R.id.scrollView);
        if (sv.getScrollY() > 0) {
            sv.scrollTo(0, 0);
        }

        currPos = qnrPos;
        if (currPos != null) {
            try {
                // The older layout shows e.g. "40% " plus the localised complete text, indented by
                // a sixth of the screen; the new layout shows "40 %", since %% in the format is a
                // literal percent sign.
                if (!Global.useNewUserInterface()) {
                    mProgressText.setPadding(Global.SCREEN_WIDTH/6, 0, 0, 0);
                    mProgressText.setText(String.valueOf(currPos.getPercent()) + "% " + MLHelper.get("percentComplete"));
                } else {
                    mProgressText.setText(String.format("%s %%", String.valueOf(currPos.getPercent())));
                }
                // The cast narrows the percent to int for the bar, dropping any fraction.
                mProgressBar.setProgress((int)currPos.getPercent());
    
                QtnData qtn = currPos.getCurrQtn();
                // Auto-linking is turned on only for questions that have sub-type text.
                if (qtn.getSubTypeText() != null && qtn.getSubTypeText().length() > 0) {
                    qtnText.setAutoLinkMask(Linkify.ALL);
                }
                
                // Literal backslash-n sequences become HTML line breaks because the text is
                // rendered through Html.fromHtml, which does not keep plain newlines.
                String text = qtn.getText().replace("\\n", "<br>");
                
                // Anchored with ^ and $, so the whole text must be one www address ending in .pdf,
                // with an optional http or https scheme.
                Pattern pdfLink = Pattern.compile("^(https?:\\/\\/)?www\\.([\\da-z\\.-]+)\\.([a-z\\.]{2,6})\\/[\\w \\.-]+?\\.pdf$");
                Matcher pdfLinkMatcher = pdfLink.matcher(text);
                
                if (text.contains("http") && pdfLinkMatcher.find()){
                    int index = text.indexOf("http");
                    String textBeforeLink = text.substring(0, index);
                    String link = "https://docs.google.com/gview?embedded=true&url=" + text.substring(index);

                    text = textBeforeLink + link;
                }
                qtnText.setText(Html.fromHtml(text));
                qtnText.setGravity(Gravity.CENTER);
    
                // Hidden by default; it is shown for a built-in embedded image type or a custom
                // bitmap, and in both cases the question text moves to the top-left beside it.
                mImagePrefixView.setVisibility(View.GONE);
    
                if (qtn.getImagePrefixType(Global.PREFIX_IMAGE_TYPE_STR) != null) {
                    if (EmbeddedImages.isEmbeddedImageType(qtn.getImagePrefixType(Global.PREFIX_IMAGE_TYPE_STR))) {
                        mImagePrefixView.setImageResource(EmbeddedImages.getImageResourceByType(qtn.getImagePrefixType(Global.PREFIX_IMAGE_TYPE_STR)));
                        qtnText.setGravity(Gravity.TOP|Gravity.LEFT);
                        mImagePrefixView.setVisibility(View.VISIBLE);
                    } else if (qtn.getImagePrefixType(Global.PREFIX_IMAGE_TYPE_STR) == Global.CUSTOM_SYM && qtn.getCustomImagePrefixData() != null) {
                        Bitmap image = qtn.getCustomImagePrefixData();
                        mImagePrefixView.setImageBitmap(image);
                        qtnText.setGravity(Gravity.TOP|Gravity.LEFT);
                        mImagePrefixView.setVisibility(View.VISIBLE);
                    }
                }
    
                // The line count is only known after layout, so a one-shot layout listener centres
                // a single-line question vertically beside a visible image and then removes itself
                // so later layouts do not run it again.
                ViewTreeObserver vto = qtnText.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver obs = qtnText.getViewTreeObserver();
                        obs.removeOnGlobalLayoutListener(this);
    
                        if (qtnText.getLineCount() == 1 && mImagePrefixView.getVisibility() == View.VISIBLE) {
                            qtnText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        }
                    }
                });
    
                // this should display returned links
                qtnText.setMovementMethod(LinkMovementMethod.getInstance());
    
                // Absent sub-text hides the label and the checkbox; non-empty sub-text goes to the
                // plain label for names ending "_qt" and to the acknowledgment checkbox for any
                // other name.
                if (!qtn.getSubText().isNullValue()) {
                    if (!qtn.getSubText().isEmptyString()) {
                        text = qtn.getSubText().getText().replace("\\n", "<br>");
                        if (text.contains("http") && pdfLinkMatcher.find()) {
                            int index = text.indexOf("http");
                            String textBeforeLink = text.substring(0, index);
                            String link = "https://docs.google.com/gview?embedded=true&url=" + text.substring(index);
    
                            text = textBeforeLink + link;
                        }
                        if (qtn.getName().endsWith("_qt")) {
                            qtnTextLabel.setVisibility(View.VISIBLE);
                            qtnTextLabel.setText(Html.fromHtml(text));
                            qtnTextLabel.setMovementMethod(LinkMovementMethod.getInstance());
    
                            qtnSubTextCheckBox.setVisibility(View.GONE);
                            qtnSubText.setVisibility(View.GONE);
                        } else {
                            qtnTextLabel.setVisibility(View.GONE);
    
                            qtnSubTextCheckBox.setVisibility(View.VISIBLE);
                            qtnSubText.setVisibility(View.VISIBLE);
                            qtnSubText.setText(Html.fromHtml(text));
                            qtnSubText.setMovementMethod(LinkMovementMethod.getInstance());
    
                            // Aligns the top edge of the sub-text with the checkbox so both start
                            // on the same line.
                            qtnSubText.setTop(qtnSubTextCheckBox.getTop());
                        }
                    }
                } else {
                    qtnTextLabel.setVisibility(View.GONE);
    
                    qtnSubTextCheckBox.setVisibility(View.GONE);
                    qtnSubText.setVisibility(View.GONE);
                }
    
                // Old answer widgets are removed before the QtnGui adds its own in setupAnswerGui.
                answerLayout.removeAllViews();

                if (qtn.getHeaderQtn()) {
                    qtnText.setVisibility(View.GONE);
                } else {
                    qtnText.setVisibility(View.VISIBLE);
                }
                
                // The checkbox is restored only once agreementMap has entries; a question with no
                // entry starts unticked, and with an empty map the box keeps its current state.
                if (qtnSubTextCheckBox.getVisibility() == View.VISIBLE && agreementMap.size() > 0) {
                    if (agreementMap.get(qtn.getName()) != null) {
                        qtnSubTextCheckBox.setChecked(agreementMap.get(qtn.getName()));
                    } else {
                        qtnSubTextCheckBox.setChecked(false);
                    }
                }

                // A cached QtnGui whose question name matches is reused and set up with false
                // instead of being rebuilt; otherwise a new one is built from the question, cached
                // on the pending survey and set up with true.
                if (Global.pendingSurvey.getCurrQtnGui() != null && Global.pendingSurvey.getCurrQtnGui().getData().getName().equals(qtn.getName())) {
                    this.qtnGui = Global.pendingSurvey.getCurrQtnGui();
                    qtnGui.setupAnswerGui(this, false);
                } else {
                    this.qtnGui = QtnGui.factory(qtn);
                    Global.pendingSurvey.setCurrQtnGui(qtnGui);
                    qtnGui.setupAnswerGui(this, true);
                }
    
                maintain(currPos.getCurrQtn());
            } catch (Exception e) {
                // Global.surveyCount allows one automatic restart: the first failure finishes and
                // starts a fresh survey through loadQtnSurvey, and a second failure resets the
                // counter and only closes the activity.
                if (Global.surveyCount == 0) {
                    Global.surveyCount = 1;
                    finish();
                    loadQtnSurvey();
                } else {
                    Global.surveyCount = 0;
                    finish();
                }
            }
        } else { // last qtn
            Logger.d("Last question");
            finish();
        }
        // This runs for the last-question path as well, where currPos is null; the layout
        // callback checks for that.
        maintainScrollIndicator();
    }

    /**
     * State of the acknowledgment checkbox, which gotoQtn stores per question in agreementMap.
     */
    public boolean getCheckBoxValue() {
        return qtnSubTextCheckBox.isChecked();
    }

    /**
     * Saves the answer first, then runs checks that only block forward moves: header questions
     * need a valid answer, acknowledgment sub-text needs the box ticked, and text questions named
     * "_ph" or "_rc" need a matching site phone or a valid receipt unless their optional rule
     * holds. Backward moves go straight to goToQtnCont. A failed check alerts and stays on the
     * question; exceptions are swallowed.
     */
    public void gotoQtn(boolean next) {
        if (Global.pendingSurvey == null) {
            finish();
        }
        okQtn();
        // Kept in a field because goToQtnCont may run later, from the receipt task's
        // onPostExecute.
        this.next = next;
        
        Global.pendingSurvey.getQnrData().getId();

        QtnData qtn = qtnGui.getData();
        
        try {
            if (qtn.getHeaderQtn() && next) {
                qtnGui.validateAnswer();
                if (!qtnGui.getValidAnswer()) {
                    Util.alert(this, "", MLHelper.get("errorNoSelectionBody"), 0);
                    return;
                }
            }

            if (!qtn.getSubText().isNullValue() && !qtn.getSubText().isEmptyString() && !qtn.getName().endsWith("_qt") && next) {
                if (!qtnSubTextCheckBox.isChecked()) {
                    Util.alert(this, "", MLHelper.get("acknowledgment"), 0);
                    return;
                }
            }
    
            if (qtn.getType() == QtnData.TEXT_QTN && qtn.getName().endsWith("_ph") &&
                !WSHelper.appRuleInterpretor(qtn.getOptionalRule()) && next) {
                String phone = SiteObject.getPhone(Global.siteObject);
                // Only enforced when the site has a phone number; the answer is checked against it
                // with Util.stringListHasString using ";" as the separator.
                if (phone.length() > 0 && !Util.stringListHasString(phone, qtn.getAnswer().getStringVal(), ";")) {
                    Util.alert(this, "", MLHelper.get("errorNoSelectionBody"), 0);
                    return;
                }
            }
    
            if (qtn.getName().endsWith("_qt")) {
                qtnTextLabel.setVisibility(View.VISIBLE);
            } else {
                qtnTextLabel.setVisibility(View.GONE);
            }
    
            // Receipt questions check connectivity and the local receipt format on the UI thread
            // first, then verify on the server in an AsyncTask; only a valid result continues to
            // goToQtnCont.
            if (qtn.getType() == QtnData.TEXT_QTN && qtn.getName().endsWith("_rc") &&
                !WSHelper.appRuleInterpretor(qtn.getOptionalRule()) && next) {
                if (WSHelper.isNotConnected(this,true)) {
                    Util.alert(this, "", MLHelper.get("noConnection"), 0);
                    return;
                }
                if (!Util.isValidReceipt(qtn.getAnswer().getStringVal())) {
                    Util.alert(this, "", MLHelper.get("errorNoSelectionBody"), 0);
                    return;
                }
    
                // loading spinner
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        loadingWheel.setVisibility(View.VISIBLE);
                        // FLAG_NOT_TOUCHABLE makes the window ignore all touches until
                        // onPostExecute clears it, on both the valid and the invalid path.
                        getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
                    }
    
                    @Override
                    protected Void doInBackground(Void... arg0) {
                        // The network call runs off the UI thread, and its result reaches
                        // onPostExecute through the validReceipt field.
                        validReceipt = WSHelper.isValidReceipt(QnrActivity.this, qtnGui.getData().getAnswer().getStringVal());
                        return null;
                    }
    
                    @Override
                    protected void onPostExecute(Void result) {
                        if (validReceipt) {
                            loadingWheel.setVisibility(View.INVISIBLE);
                            goToQtnCont();
                        } else {
                            loadingWheel.setVisibility(View.INVISIBLE);
                            Util.alert(QnrActivity.this, "", MLHelper.get("receiptCodeHasBeenUsed"), 0);
                        }
                        getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
                    }
                }.execute();
            } else {
                // Agreement is recorded only on this non-receipt path, with false for questions
                // whose checkbox is hidden.
                if (qtnSubTextCheckBox.getVisibility() == View.VISIBLE) {
                    agreementMap.put(qtn.getName(), getCheckBoxValue());
                } else {
                    agreementMap.put(qtn.getName(), false);
                }
                goToQtnCont();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Backward always goes to the previous question; forward goes to the next one only when the
     * question is optional by its rule or has an answer, and otherwise reloads the current one.
     * Each branch hides the keyboard and hands the new position to loadQtn.
     */
    private void goToQtnCont() {
        long surveyId = Global.pendingSurvey.getQnrData().getId();

        QnrDataPos pos = null;
        QtnData qtn = qtnGui.getData();

        if (!next) {
            hideKeyboard(mPreviousButton);
            pos = WSHelper.gotoPrevQtn(this, surveyId);
            loadQtn(pos);
        } else {
            // A forward move logs a page-view event and a questionnaire event, plus a "Unique_"
            // event the first time a question name is seen, tracked in Global.recordedQnrIdEvent
            // so it is not sent twice.
            if (WSHelper.appRuleInterpretor(qtn.getOptionalRule()) || !qtn.getAnswer().isNull()) {
                Bundle params = new Bundle();
                params.putString("question_name", qtn.getName());
                Global.salesforceTrackPageView(this, "questionnaire", "question_answered", params);
                hideKeyboard(mNextButton);
                Global.sendQnrAsFAEvent(this, "Questionnaire_" + String.valueOf(Global.pendingSurvey.getQnrData().getCampId()), qtnGui.getData().getName());
                if (Global.recordedQnrIdEvent != null && !Global.recordedQnrIdEvent.contains(qtnGui.getData().getName())) {
                    Global.sendQnrAsFAEvent(this, "Questionnaire_" + String.valueOf(Global.pendingSurvey.getQnrData().getCampId()), "Unique_" + qtnGui.getData().getName());
                    Global.recordedQnrIdEvent.add(qtnGui.getData().getName());
                }
                pos = WSHelper.gotoNextQtn(this, surveyId);
                loadQtn(pos);
            } else {
                hideKeyboard(mNextButton);
                pos = WSHelper.gotoCurrQtn(this, surveyId);
                loadQtn(pos);
            }
        }
    }

    /**
     * Lets the QtnGui write its widget values with save, then sends the answer, its optional flag
     * and the position through WSHelper.okQtnAnswer; a non-null return is shown as an error alert
     * and does not stop the caller.
     */
    protected void okQtn() {
        long surveyId = Global.pendingSurvey.getQnrData().getId();
        if (qtnGui != null || WSHelper.appRuleInterpretor(qtnGui.getData().getOptionalRule())) {
            qtnGui.save();
            String errorMessage = WSHelper.okQtnAnswer(this, surveyId, qtnGui.getData().getAnswer(), WSHelper.appRuleInterpretor(qtnGui.getData().getOptionalRule()), currPos);
            if (errorMessage != null) {
                Util.alert(this, MLHelper.get("error"), errorMessage, 0);
            }
        }
    }

    /**
     * Uses the button's window token, so any button attached to this window works.
     */
    private void hideKeyboard(Button view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void submitQtn() {
        submit();
    }

    /**
     * Both calls set the next button; maintainSubmitLabel at the end of maintainButtons runs last
     * and can still hide next in favour of submit.
     */
    public void maintain(QtnData qtn) {
        maintainTitlebar(currPos, qtnGui, qtn);
        maintainButtons(currPos, qtnGui);
    }

    /**
     * Next is shown when the current question is optional by its rule or the QtnGui reports an
     * answer, and hidden otherwise; for example a required question with no answer hides it.
     * Submit visibility comes from maintainSubmitLabel, which reads currPos and qtnGui itself.
     */
    public void maintainButtons(QnrDataPos currPos, QtnGui qtnGui) {
        boolean canOk = (qtnGui != null && qtnGui.canOk());
        boolean unanswered = true;
        boolean submit = false;
        boolean answered = false;

        if (currPos != null) {
            // It is only logged.
            unanswered = currPos.getCurrQtn().getAnswer().isNull();
            answered = qtnGui.getAnswered();
        }

        Logger.d(":::::::maintainButtons " + canOk + " :: " + !unanswered);

        submit = (!canOk && currPos.getComplete() && !"submitted".equals(currPos.getStatus()) && !"zapped".equals(currPos.getStatus()));

        // The condition reduces to answered or optional.
        enabledButn(mNextButton, (answered && !WSHelper.appRuleInterpretor(currPos.getCurrQtn().getOptionalRule())) || WSHelper.appRuleInterpretor(currPos.getCurrQtn().getOptionalRule()));        
        maintainSubmitLabel(submit);
    }

    /**
     * Callback that onActivityResult forwards to, registered through setActivityResultListener.
     */
    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public interface PermissionRequestListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Static, so the registered listener is shared by every instance and stays set until replaced.
     */
    public static ActivityResultListener activityResultListener;

    public static PermissionRequestListener permissionRequestListener;

    public void setActivityResultListener(ActivityResultListener listener) {
        activityResultListener = listener;
    }

    public void setOnRequestPermissionsResultCallback(PermissionRequestListener listener) {
        permissionRequestListener = listener;
    }


    /**
     * Forwards to the registered listener before the default handling; exceptions from either are
     * swallowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (permissionRequestListener != null) {
                permissionRequestListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
        }
    }


    /**
     * On an exception, sends events with the device user id, the exception, request and result
     * codes, the intent data when present and the listener when set, instead of letting it
     * propagate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (activityResultListener != null) {
                activityResultListener.onResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);

        } catch (Exception e) {
            String deviceUserID = String.valueOf(DeviceUserObject.getId(Global.deviceUser));
            Global.sendFAScreenAsEvent(this, "QnrActivityError", "QnrActivity.onActivityResultError", deviceUserID + ": " + e.toString(), "requestCode: "  + String.valueOf(requestCode) + " resultCode: " + String.valueOf(resultCode));
            if (data != null)
            {
                Global.sendFAScreenAsEvent(this, "QnrActivityError", "QnrActivity.onActivityResultError", "data: " + data + " " + data.getDataString(), deviceUserID);
            }

            if (activityResultListener != null)
            {
                Global.sendFAScreenAsEvent(this, "QnrActivityError", "QnrActivity.onActivityResultError", "activityResultListener: " + activityResultListener.toString(), deviceUserID);
            }
        }
    }


    /**
     * Next stays visible unless the QtnGui cannot ok, the type does not need next, and the survey
     * is not at its end; e.g. a SPICK_QTN question at 50% with canOk false hides next, while the
     * same question at 100% with next index 0 keeps it.
     */
    public void maintainTitlebar(QnrDataPos currPos, QtnGui qtnGui, QtnData qtn) {
        boolean canOk = (qtnGui != null && qtnGui.canOk());
        boolean enableNext = true;
        boolean submit = false;
        
        if (currPos != null) {
            currPos.getPrevQtnIdx();
            currPos.getCurrQtnIdx();
        }
        submit = canOk == false && currPos.getComplete() && !"submitted".equals(currPos.getStatus()) && !"zapped".equals(currPos.getStatus());
        enableNext = !(canOk == false && requireNext(qtn) == false && (this.currPos.getNextQtnIdx() != 0 || this.currPos.getPercent() != 100));

        enabledButn(mNextButton, enableNext);
        
        maintainSubmitLabel(submit);
    }

    /**
     * Disabling also removes the button from the layout with GONE, and alpha is reset to fully
     * opaque on API levels after HONEYCOMB.
     */
    protected void enabledButn(View butn, boolean enabled) {
        butn.setEnabled(enabled);
        butn.setVisibility(enabled ? Button.VISIBLE : Button.GONE);
        
        if (UIUtils.isAfterVersion(Build.VERSION_CODES.HONEYCOMB)) {
            butn.setAlpha(1);
        }
    }

    /**
     * At 100% with an answered or optional question, submit replaces next; otherwise submit is
     * hidden and next is left as it was. Nothing changes when currPos or qtnGui is null, and the
     * decision comes from these fields rather than the submit argument.
     */
    protected void maintainSubmitLabel(boolean submit) {
        if (currPos != null && qtnGui !=  null) {
            boolean optional = WSHelper.appRuleInterpretor(qtnGui.getData().getOptionalRule());
            if (currPos.getPercent() == 100 && (optional || qtnGui.getAnswered())) {
                mNextButton.setVisibility(View.GONE);
                mSubmitButton.setVisibility(View.VISIBLE);
            } else {
                mSubmitButton.setVisibility(View.GONE);
            }
        }
    } 

    /**
     * SPICK_QTN, YN_QTN and YNA_QTN return false, which lets maintainTitlebar hide next for them;
     * every other type returns true.
     */
    public static boolean requireNext(QtnData qtn) {
        Symbol type = qtn.getType();
        return !(type == QtnData.SPICK_QTN || type == QtnData.YN_QTN || type == QtnData.YNA_QTN);
    }

    /**
     * Confirming stores the date stamp, closes this screen, flags MainActivity for an update,
     * opens ConfirmSubmitActivity and resets the pending survey.
     */
    protected void displayAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);

        alertDialog.setTitle("WOW!");
        alertDialog.setMessage(MLHelper.get("frequentResponse"));

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveLastSurveyTime();
                finish();
                ActivityState.setNeedsUpdate(MainActivity.class, true);
                Util.safeStartActivity(QnrActivity.this, ConfirmSubmitActivity.class);
                Global.pendingSurvey.reset();
            }
        });

        alertDialog.show();
    }

    /**
     * Each click first plays a short alpha animation. Previous closes the activity when there is
     * no position or both previous and current index are 0, and otherwise steps back; next and
     * submit share one case, where a survey at 100% is saved and submitted and anything lower
     * moves forward through gotoQtn.
     */
    @Override
    public void onClick(View v) {
        UIUtils.animateWithFlubber(v, Flubber.AnimationPreset.ALPHA, 200, null);
        Intent i = getIntent();
        switch (v.getId()) {
        case R.id.previous:
            if (currPos == null) {
                Logger.d("finish activity");
                Global.surveyCount = 0;
                finish();
                return;
            }
            long prevIdx = currPos.getPrevQtnIdx();
            long currIdx = currPos.getCurrQtnIdx();
            if (prevIdx == 0 && currIdx == 0) {
                hideKeyboard(mPreviousButton);
                Global.surveyCount = 0;
                finish();
                return;
            }
            try {
                gotoQtn(false);
                maintainSubmitLabel(false);
                if ((!"".equals(i.getStringExtra("parentActivity")) && i.getStringExtra("parentActivity") != null) && (prevIdx <= 0 && currIdx <= 0)) {
                    startActivity(new Intent(this, MainActivity.class));
                }

            } catch (Exception e) {
                Global.surveyCount = 0;
                finish();
                return;
            }

            break;
        // Next and submit fall through to the same handling; the percent decides which action
        // happens.
        case R.id.next:
        case R.id.submit:
            if (currPos !=  null) {
                // Without a QtnGui, the same one-restart rule as in loadQtn applies, using
                // Global.surveyCount.
                if (qtnGui == null) {
                    if (Global.surveyCount == 0) {
                        Global.surveyCount = 1;
                        finish();
                        loadQtnSurvey();
                    } else {
                        Global.surveyCount = 0;
                        finish();
                    }
                } else {
                    if (currPos.getPercent() == 100) {
                        // okQtn saves the last answer before submit shows its confirmation.
                        okQtn();
                        Log.d("submit", "submit");
                        submit();
                    } else {
                        Log.d("going next", String.valueOf(currPos.getPercent()));
                        Log.d("going next", String.valueOf(currPos.getNextQtnIdx()));
                        Logger.d(">>>> going to next question");
                        gotoQtn(true);
                    }
                }
            }
        }
    }

    /**
     * Creates a new survey for the current campaign, site and user, passing the connectivity state
     * to WSHelper.createNewSurvey; on success it replaces the pending survey and starts a
     * QnrActivity flagged to load it, and on a null result nothing starts.
     */
    protected void loadQtnSurvey() {
        if (Global.deviceUser == null) WSHelper.initDeviceUser(this);
        // Set before creating the survey, so a rendering failure in the new activity only closes
        // it instead of restarting again.
        Global.surveyCount = 1;

        long lcId = DeviceUserObject.getValidLcid(Common.getDeviceUser(this));
        String ipAddress = Util.getIpAddress();
        long siteId = SiteObject.getSiteId(Global.siteObject);
        QnrDataDetails qnrData = new QnrDataDetails(Global.campId, lcId, siteId, WSHelper.userId, Global.surveyUsername, ipAddress);
        qnrData = WSHelper.createNewSurvey(this, qnrData, WSHelper.isNotConnected(this));

        if (qnrData != null) {
            Global.pendingSurvey.reset();
            Global.pendingSurvey.setQnrData(qnrData);
            ActivityState.setNeedsUpdate(this, true);
            Util.safeStartActivity(this, QnrActivity.class);
        }
    }

    /**
     * Checks connectivity and the acknowledgment box, then asks for confirmation through QtnAlert,
     * and only the localised yes answer submits. The background task sends the survey with the
     * current location, stores the reward and campaign id in Global, finishes this activity, opens
     * ConfirmSubmitActivity and resets the pending survey.
     */
    public void submit() {
        if (WSHelper.isNotConnected(this, true)) {
            Util.alert(this, "", MLHelper.get("noConnection"), 0);
        } else{
            QtnData qtn = qtnGui.getData();

            if (!qtn.getSubText().isNullValue() && !qtn.getSubText().isEmptyString() && !qtn.getName().endsWith("_qt") && next) {
                if (!qtnSubTextCheckBox.isChecked()) {
                    Util.alert(this, "", MLHelper.get("acknowledgment"), 0);
                    return;
                }
            }

            // onAnswer compares the chosen answer with this label by string equality, so the same
            // value must be passed to QtnAlert.
            final String YES = MLHelper.get("yes");
            final String no = MLHelper.get("no");
            new QtnAlert(this, MLHelper.get("submitQuestion"), MLHelper.get("pleaseConfirm"), YES, no, null) {
                @Override
                protected void onAnswer(String ansStr) {
                    try {
                        if (YES.equals(ansStr)) {
                            if (WSHelper.isNotConnected(QnrActivity.this, true)) {
                                Util.alert(QnrActivity.this, "", MLHelper.get("noConnection"), 0);
                            }
                            try {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected void onPreExecute() {
                                        loadingWheel.setVisibility(View.VISIBLE);
                                        // Location is read on the UI thread before the background
                                        // submission uses it.
                                        location = Util.getLocation(QnrActivity.this);
                                        mSubmitButton.setVisibility(View.INVISIBLE);
                                        mPreviousButton.setVisibility(View.INVISIBLE);
                                        QnrActivity.this.getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
                                    }
                                    
                                    @Override
                                    protected Void doInBackground(Void... args) {
                                        long surveyId = Global.pendingSurvey.getQnrData().getId();
                                        Global.submissionReward = WSHelper.submitSurvey(QnrActivity.this, surveyId, location);
                                        Global.rewardCampId = Global.pendingSurvey.getQnrData().getCampId();
                                        QnrActivity.this.finish();
                                        ActivityState.setNeedsUpdate(MainActivity.class, true);

                                        Util.safeStartActivity(QnrActivity.this, ConfirmSubmitActivity.class);
                                        Global.pendingSurvey.reset();
    
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        QnrActivity.this.getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
                                    }
                                }.execute();
                                Logger.d("Global.submissionReward : " + Global.submissionReward);
                            }
                            catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        Util.alert(QnrActivity.this, MLHelper.get("error"), MLHelper.get("timeoutMsgHeader"), 0);
                    }
    
                }
            };
        }
    }


    /**
     * Uses the survey name as the title and builds organisation, site and address lines from
     * WSHelper.getSurveyInfo; nothing is shown when that returns null.
     */
    public void showInfo() {
        long surveyId = Global.pendingSurvey.getQnrData().getId();
        Tuple info = WSHelper.getSurveyInfo(this, surveyId);
        if (info != null) {
            String title = info.getElemByKey(Global.SURVEY_SYM).getStringVal();
            String message = 
                MLHelper.get("organisation") + ": " + info.getElemByKey(Global.ORG_SYM).getStringVal() + "\n" +
                MLHelper.get("site") + ": " + info.getElemByKey(Global.SITE_SYM).getStringVal() + "\n" +
                MLHelper.get("address") + ": " + info.getElemByKey(Global.ADDRESS_SYM).getStringVal();
            Util.info(this, title, message, 0);
        }
    }

    /**
     * Clears the cached QtnGui so a later loadQtn builds a new one instead of reusing the one set
     * up for this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.pendingSurvey.setCurrQtnGui(null);
    }

    /**
     * Adds a touch listener and a layout listener to the scroll view: the touch listener marks a
     * user scroll and attaches the scroll-change listener, attaching it again when the observer is
     * no longer alive, and the layout listener decides on each layout whether the indicator shows.
     */
    private void maintainScrollIndicator() {

        final ScrollView sv = findViewById(R.id.scrollView);

        final OnScrollChangedListener listener = new OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (aTouchScrolled) scrollIndicator.setVisibility(View.INVISIBLE);
            }
        };


        sv.setOnTouchListener(new OnTouchListener() {
            private ViewTreeObserver observer;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            aTouchScrolled = true;
            if (observer == null) {
                observer = sv.getViewTreeObserver();
                observer.addOnScrollChangedListener(listener);
            } else if (!observer.isAlive()) {
                observer.removeOnScrollChangedListener(listener);
                observer = sv.getViewTreeObserver();
                observer.addOnScrollChangedListener(listener);
            }
            // Returning false lets the scroll view still handle the touch and scroll.
            return false;
            }
        });

        sv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The 60 subtracted from the content height stands for padding; with an 1000-pixel
                // view, 1100-pixel content gives 1040 and overflows, while 1050 gives 990 and
                // hides the indicator.
                int scrollViewHeight = sv.getMeasuredHeight();
                int layoutHeight = sv.getChildAt(0).getHeight() - 60; //- padding

                // The indicator is only a candidate when the content overflows the view and a
                // question is shown.
                if ((scrollViewHeight - layoutHeight) < 0 && currPos != null) {
                    // Past this check, a non-header question shows the indicator only when its
                    // question text is taller than the view minus 70, or when it is a picklist
                    // with more than four options; e.g. with an 800-pixel view the text threshold
                    // is 730.
                    if (!currPos.getCurrQtn().getHeaderQtn() || (layoutHeight <= scrollViewHeight)) {
                        // Short picklists and other answers only show the indicator when the question text is taller than the view
                        if (currPos.getCurrQtn().getType() == QtnData.SPICK_QTN || currPos.getCurrQtn().getType() == QtnData.MPICK_QTN) {
                            if (currPos.getCurrQtn().getPicklist().getOptions().size() <= 4 && qtnText.getHeight() <= (scrollViewHeight - 70)) return;
                        } else if (qtnText.getHeight() > (scrollViewHeight - 70)) {
                            // Do nothing
                        } else {
                            return;
                        }
                    }
                    // Shown once per question; later layouts do not show it again while content
                    // overflows, and a layout without overflow hides it.
                    if (!scrollIndicatorShown) {
                        scrollIndicator.setVisibility(View.VISIBLE);
                        scrollIndicatorShown = true;
                    }
                }
                else {
                    scrollIndicator.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
