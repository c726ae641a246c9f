/*
 * Shows one reward taken from Global.currReward, with its images, texts, optional QR code and
 * terms link, and lets the user redeem it. onCreate fills the views. If the reward already has a
 * redeem expiry, it hides the redeem button and resumes a countdown. The redeem button opens a
 * confirmation alert whose message comes from the per-organisation cache in Global.gRedeemMessage
 * or from a background fetch. A yes answer either redeems through RedeemRewardTask, whose
 * callbacks land in onSuccessfullyRedeemReward and onError, or redeems directly. A successful
 * redeem ends in redeemOrShowTimer, which either starts the countdown or closes the screen with
 * the reward id as result code.
 */
package rux.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;

import rux.app.app.BaseActivity;
import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.RedeemMessage;
import rux.bom.Reward;
import rux.bom.RewardObject;
import rux.bom.UserFactory;
import rux.bom.document.RewardDocument;
import rux.misc.CustomAlert;
import rux.misc.Global;
import rux.misc.QtnAlert;
import rux.misc.Util;
import rux.ws.WSHelper;
import rux.ws.task.RedeemRewardTask;

public class RewardDetailActivity extends BaseActivity implements View.OnClickListener, RedeemRewardTask.OnFinishRedeemRewardListener {
    private Button mDelete;
    private ImageView mLogoView;
    @BindView (R.id.background)
    ImageView mBackground;

    private ImageView mImageView;
    private ImageView mQrCode;
    private ImageView mQrCodeZoomed;
    /**
     * Held as Object because it may be a Reward or a RewardDocument. Reads go through the
     * RewardObject helpers, and the redeem paths branch on its runtime type.
     */
    private Object mReward;
    @BindView (R.id.reward_desc)
    TextView mDescView;
    @BindView (R.id.title)
    TextView mTitle;
    @BindView (R.id.reward_code)
    TextView mMessage;
    /**
     * Set only when a countdown starts and null otherwise, which is why onBackPressed checks it
     * before cancelling.
     */
    CountDownTimer mCountDownTimer;
    private TextView mSiteName;
    private TextView mTitleView;
    private TextView mTncView;
    @BindView (R.id.timerText)
    TextView mTimerText;
    private TextView mValidFromView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout("activity_reward_detail");

        getWindow().setWindowAnimations(0);

        ButterKnife.bind(this);

        mLogoView = findViewById(R.id.reward_logo);
        mImageView = findViewById(R.id.reward_icon);
        mQrCode = findViewById(R.id.reward_qrcode);
        mQrCode.setOnClickListener(this);
        mQrCodeZoomed = findViewById(R.id.reward_qrcode_zoomed);
        mQrCodeZoomed.setVisibility(View.INVISIBLE);
        mQrCodeZoomed.setOnClickListener(this);
        mTitleView = findViewById(R.id.reward_title);

        if (Global.ACTIVE_CLIENT.equals(Global.MCD_MY)) {
            mTitleView.setTextColor(Color.parseColor("#2F4F4F"));
            mTitleView.setTypeface(null, Typeface.BOLD);
            mDescView.setTextColor(Color.parseColor("#2F4F4F"));
            mDescView.setTypeface(null, Typeface.BOLD);
        } else {
            mTitleView.setTextColor(getResources().getColor(R.color.qnr_text));
            mDescView.setTextColor(getResources().getColor(R.color.qnr_text));
        }

        mSiteName = findViewById(R.id.reward_sitename);
        mSiteName.setTypeface(null, Typeface.BOLD);
        mSiteName.setTextColor(getResources().getColor(R.color.qnr_text));
        mSiteName.setVisibility(View.GONE);

        mValidFromView = findViewById(R.id.reward_detail_valid_from);
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_MY)) {
            mValidFromView.setTextColor(Color.parseColor("#2F4F4F"));
        } else {
            mValidFromView.setTextColor(getResources().getColor(R.color.qnr_text));
        }
        mTncView = findViewById(R.id.reward_tnc);
        SpannableString spanString = new SpannableString(MLHelper.get("termsAndConds"));
        // The underline covers the whole label, from index 0 to its length.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mTncView.setText(spanString);

        if (!Global.ACTIVE_CLIENT.equals("")) {
            mTncView.setTextColor(Color.parseColor("#5882FA"));
            mTncView.setTextSize(12);
        }

        // showTnc reads Global.currReward itself because mReward is not assigned until further
        // down.
        mTncView.setVisibility(showTnc() ? View.VISIBLE : View.INVISIBLE);
        mTncView.setOnClickListener(this);

        mDelete = findViewById(R.id.delete);
        mDelete.setOnClickListener(this);
        mDelete.setText(MLHelper.get("delete"));
        mDelete.setWidth(Global.SCREEN_WIDTH);
        mDelete.bringToFront();

        mReward = Global.currReward;

        // With no current reward the screen closes, but finish() does not return early, so the
        // title, client settings and screen report below still run.
        if (mReward == null) {
            finish();
        } else {
            // An expiry is stored by redeemOrShowTimer when a timed redeem starts, so reopening
            // the screen resumes the countdown from the time left on the server clock. If the
            // expiry passed a second or more ago, the span is zero or below and CountDownTimer
            // calls onFinish at once, closing the screen with the delete result.
            if (RewardObject.getRedeemExpiry(mReward) != null) {
                mDelete.setVisibility(View.INVISIBLE);
                mTimerText.setVisibility(View.VISIBLE);
                // remaining time plus one extra second
                long time = RewardObject.getRedeemExpiry(mReward).getTime() - Util.getCurrentServerTime().getTime() + 1000;
                createNewCountDownTimer(time);
            }
            Util.getRewardImage(this, RewardObject.getRewardType(mReward), String.valueOf(RewardObject.getOrgId(mReward)),
                    mImageView, false, false);
            Util.loadLogoAsync(this, RewardObject.getOrgId(mReward), mLogoView, true);
            // The zoomed view reuses the small view's drawable. Without a QR number the small view
            // is hidden, and the zoomed one, reachable only by tapping the small one, stays hidden
            // too.
            if (RewardObject.getQRNumber(mReward) != null) {
                Util.getQRCodeImage(mReward, mQrCode);
                mQrCodeZoomed.setImageDrawable(mQrCode.getDrawable());
            } else {
                mQrCode.setVisibility(View.INVISIBLE);
            }
            mDescView.setText(RewardObject.getDescription(mReward, this));
            mTitleView.setText(RewardObject.getTitle(mReward, this));
            mValidFromView.setText(RewardObject.getValidFrom(mReward));
            mSiteName.setText(RewardObject.getSiteName(mReward));
            // This compares references, not contents, so the branch runs only when ACTIVE_CLIENT
            // is the same String object as the constant Global.KENNY_ROGERS ("78").
            if (Global.ACTIVE_CLIENT == Global.KENNY_ROGERS) {
                if (RewardObject.getUniqueCode(mReward) != null && !RewardObject.getUniqueCode(mReward).equals("")) {
                    // The code must parse as an int; for example "42" is shown as "Coupon Code:
                    // 0042".
                    mSiteName.setText(String.format("Coupon Code: %04d", Integer.parseInt(RewardObject.getUniqueCode(mReward))));
                    mSiteName.setVisibility(View.VISIBLE);
                }
            }
        }
        if (mTitle != null)
            mTitle.setText(MLHelper.get("reward"));

        // Set up client settings.
        UserFactory.setClientSettings(this, null);

        // Report the screen view.
        Global.sendFAScreenOnly(this, "RewardsDetails");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                String yes = MLHelper.get("yes");
                String no = MLHelper.get("no");
                Bundle bundle = new Bundle();
                bundle.putString("reward_name", RewardObject.getTitle(mReward, this));
                Global.salesforceTrackPageView(this, "reward_details", "reward_redeem_button_pressed", bundle);

                // Messages are cached per organisation id. An empty cached string counts as
                // missing, so the message is fetched again.
                String msg = Global.gRedeemMessage.get(String.valueOf(RewardObject.getOrgId(mReward)));
                if (msg != null && !msg.equals("")) {
                    newCustomAlert(msg, yes, no, null);
                } else {
                    // The message is fetched off the main thread; the alert is shown once the
                    // reply is in.
                    new AsyncTask<Void, Void, RedeemMessage>() {
                        @Override
                        protected RedeemMessage doInBackground(Void... params) {
                            return WSHelper.getRedeemMessage(String.valueOf(RewardObject.getOrgId(mReward)),
                                    Common.getLocaleLcid());
                        }

                        @Override
                        protected void onPostExecute(RedeemMessage response) {
                            // The reply is cached before use, including an empty one. With no
                            // content the generic question alert is shown instead.
                            Global.gRedeemMessage.put(String.valueOf(RewardObject.getOrgId(mReward)), response.getContent());
                            if (response.getContent() != null && !response.getContent().equals("")) {
                                newCustomAlert(response.getContent(), yes, no, null);
                            } else {
                                newQtnAlert(yes, no, null);
                            }
                        }
                    }.execute();
                }
                break;

            case R.id.reward_qrcode:
                // Tapping the small code swaps in the zoomed one; tapping the zoomed one (below)
                // swaps back.
                if (mQrCodeZoomed.getVisibility() == View.INVISIBLE) {
                    mQrCodeZoomed.setVisibility(View.VISIBLE);
                    mQrCode.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.reward_qrcode_zoomed:
                if (mQrCodeZoomed.getVisibility() == View.VISIBLE) {
                    mQrCodeZoomed.setVisibility(View.INVISIBLE);
                    mQrCode.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.reward_tnc:
                Intent intent = new Intent(this, TnCActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Shown whenever a redeem attempt reports that nothing was redeemed.
     */
    protected void displayAlert() {
        Util.alert(this, "", MLHelper.get("invalidReward"), 0);
    }

    protected boolean showTnc() {
        return Global.currReward != null && RewardObject.getRewardTC(Global.currReward, this) != null
                && RewardObject.getRewardTC(Global.currReward, this).length() > 0
                && RewardObject.getShowRewardTC(Global.currReward);
    }

    /**
     * Confirmation alert with a server-provided message. A yes answer redeems either through
     * RedeemRewardTask or directly, depending on the interface mode.
     */
    protected void newCustomAlert(String message, String yes, String no, String neutralText) {
        new CustomAlert(this, message, R.layout.custom_alert_view, yes, no, neutralText) {
            @Override
            protected void onAnswer(final String answer) {
                Bundle bundle = new Bundle();
                bundle.putString("reward_name", RewardObject.getTitle(mReward, RewardDetailActivity.this));
                // The answer is matched against the yes label, so any other answer, including the
                // neutral one, is tracked as a no.
                if (yes.equals(answer)) {
                    boolean redeemed = false;
                    Global.salesforceTrackPageView(RewardDetailActivity.this, "reward_details", "redeem_confirmation_yes", bundle);
                    // In this mode the outcome arrives later through onSuccessfullyRedeemReward or
                    // onError, so the local redeemed flag is not used.
                    if (Global.useNewUserInterface()) {
                        RedeemRewardTask.redeem()
                                .requestedByActivity(RewardDetailActivity.this)
                                .setReward(mReward)
                                .callbackTo(RewardDetailActivity.this,
                                        RedeemRewardTask.class)
                                .executeWithConnectivityCheckingAgainstURL("http://rewards-host.example");
                    } else {
                        // A Reward's outcome is the result of the server delete. A RewardDocument
                        // is marked redeemed locally only once it is valid; otherwise redeemed
                        // stays false and the invalid-reward alert appears.
                        if (mReward instanceof Reward) {
                            redeemed = WSHelper.deleteReward(RewardDetailActivity.this, mReward);
                        } else if (mReward instanceof RewardDocument) {
                            if (RewardObject.getValidYet(mReward, RewardDetailActivity.this.getApplicationContext())) {
                                final RewardDocument rewardDocument = (RewardDocument) mReward;
                                rewardDocument.setRedeemed(true);
                                redeemed = true;
                                Global.sendFAScreenAsEvent(RewardDetailActivity.this, "RedeemReward", "CBRewardRedeemed", RewardObject.getRewardType(mReward), RewardObject.getSiteName(mReward));
                            }
                        }
                        if (redeemed) {
                            redeemOrShowTimer();
                        } else {
                            displayAlert();
                        }
                    }
                } else {
                    Global.salesforceTrackPageView(RewardDetailActivity.this, "reward_details", "redeem_confirmation_no", bundle);
                }
            }
        };
    }

    /**
     * Same direct redeem path as the custom alert's older-interface branch, but with fixed
     * question text. It never goes through RedeemRewardTask.
     */
    protected void newQtnAlert(String yes, String no, String neutralText) {
        new QtnAlert(this, MLHelper.get("sureQuestion"), MLHelper.get("deleteRewardWhen"), yes, no, neutralText) {
            @Override
            protected void onAnswer(final String answer) {
                Bundle bundle = new Bundle();
                bundle.putString("reward_name", RewardObject.getTitle(mReward, RewardDetailActivity.this));
                if (yes.equals(answer)) {
                    boolean redeemed = false;
                    Global.salesforceTrackPageView(RewardDetailActivity.this, "reward_details", "redeem_confirmation_yes", bundle);
                    if (mReward instanceof Reward) {
                        redeemed = WSHelper.deleteReward(RewardDetailActivity.this, mReward);
                    } else if (mReward instanceof RewardDocument) {
                        if (RewardObject.getValidYet(mReward, RewardDetailActivity.this.getApplicationContext())) {
                            final RewardDocument rewardDocument = (RewardDocument) mReward;
                            rewardDocument.setRedeemed(true);
                            redeemed = true;
                            Global.sendFAScreenAsEvent(RewardDetailActivity.this, "RedeemReward", "CBRewardRedeemed", RewardObject.getRewardType(mReward), RewardObject.getSiteName(mReward));
                        }
                    }
                    if (redeemed) {
                        redeemOrShowTimer();
                    } else {
                        displayAlert();
                    }
                } else {
                    Global.salesforceTrackPageView(RewardDetailActivity.this, "reward_details", "redeem_confirmation_no", bundle);
                }
            }
        };
    }

    /**
     * Counts down time milliseconds in one-second ticks, writing each remaining span to
     * mTimerText. At the end it returns the delete result and closes the screen.
     */
    private void createNewCountDownTimer(long time) {
        mCountDownTimer = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mTimerText.setText(convertToTimeString(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The caller gets the reward id, narrowed to int, as the result code, together
                // with an intent whose action is "delete".
                setResult((int) RewardObject.getId(mReward), new Intent("delete"));
                finish();
            }
        }.start();
        // mMessage is an optional binding and may be null. The reward message is rendered as HTML
        // only when it is non-empty.
        if (mMessage != null && RewardObject.getMessage(mReward) != null && !RewardObject.getMessage(mReward).equals("")) {
            mMessage.setVisibility(View.VISIBLE);
            mMessage.setText(Html.fromHtml(RewardObject.getMessage(mReward)));
        }
    }

    /**
     * After a successful redeem, either starts a timed display or closes the screen at once with
     * the delete result.
     */
    private void redeemOrShowTimer() {
        if (RewardObject.getUseRedeemTimer(mReward)) {
            long time = RewardObject.getRedeemTimeInMills(mReward);
            // The expiry is server now plus the redeem span; for example, 300000 ms gives an
            // expiry five minutes ahead. Storing it on the reward lets onCreate resume the
            // countdown later.
            Date redeemExpiryDate = new Date(Util.getCurrentServerTime().getTime() + time);
            RewardObject.setRedeemExpiry(mReward, redeemExpiryDate);
            mDelete.setVisibility(View.INVISIBLE);
            mTimerText.setVisibility(View.VISIBLE);
            // Fills the text with the full span straight away, so it is not blank before the
            // timer's first tick.
            mTimerText.setText(convertToTimeString(time));
            createNewCountDownTimer(time);
        } else {
            setResult((int) RewardObject.getId(mReward), new Intent("delete"));
            finish();
        }
    }

    /**
     * Formats milliseconds as mm:ss, or as hh:mm:ss once there are hours; leftover milliseconds
     * are dropped. For example, 90500 gives "01:30" and 3725000 gives 62 minutes, hence
     * "01:02:05".
     */
    private String convertToTimeString(long time) {
        String timeString = "";
        int seconds = (int) (time / 1000);
        int min = seconds / 60;
        seconds = seconds % 60;
        int hours = 0;
        // The test is strictly greater than 60, so exactly 3600000 ms is shown as "60:00".
        if (min > 60) {
            hours = min / 60;
            min = min % 60;
        }
        if (hours > 0) {
            timeString = String.format("%02d:%02d:%02d", hours, min, seconds);
        } else {
            timeString = String.format("%02d:%02d", min, seconds);
        }
        return timeString;
    }

    @Override
    public void onBackPressed() {
        // Cancelling stops onFinish from setting a result and calling finish after the user has
        // already left.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onBackPressed();
    }

    @Override
    public void onSuccessfullyRedeemReward(boolean redeemed) {
        if (redeemed) {
            redeemOrShowTimer();
        } else {
            displayAlert();
        }
    }

    @Override
    public void onError(String errorMessage) {
        // The dialog cannot be dismissed by back or outside taps; its only button closes it
        // without further action.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setMessage(errorMessage)
                .setNeutralButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setCancelable(false).show();
    }

}
