/*
 * Shows the outcome of a submitted survey: either the reward earned, or a message when there is no
 * reward or a reward rule blocked it, plus buttons leading back to surveys or to rewards. onCreate
 * reads Global.submissionReward and the campaign id from WSHelper.surveyQuestions, chooses the
 * message layout or the reward layout, styles the views by active client, and refreshes the live
 * queries when the local store is ready. Tapping the QR code swaps it with a zoomed copy, and the
 * terms link opens TnCActivity. onDestroy resets WSHelper's survey variables when the screen goes
 * away.
 */
package rux.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import rux.app.app.BaseActivity;
import rux.bom.MLHelper;
import rux.bom.RewardObject;
import rux.bom.UserFactory;
import rux.bom.document.CampaignDocument;
import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.misc.Util;
import rux.ws.WSHelper;

public class ConfirmSubmitActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIcon, mQrCode, mQrCodeZoomed,mLogo;
    private TextView mThanks, mValidFrom, mTnC,mSiteName;
    private Button mGoToSurvey, mGoToRewards;

    /**
     * Required binding: ButterKnife.bind throws if the layout has no reward_title view.
     */
    @BindView(R.id.reward_title)
    TextView mTitle;
    /**
     * Optional binding that stays null when the layout lacks the view, so each use checks it
     * first.
     */
    @Nullable
    @BindView(R.id.backgroundImage)
    ImageView mBackgroundImage;


    SharedPreferences mPrefs;
    final String tncScreenShownPref = "tncScreenShown";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because bind looks the views up in the
        // window that setLayout fills.
        setLayout("activity_confirm_submit");
        ButterKnife.bind(this);
        mLogo = findViewById(R.id.reward_logo);
        mThanks = findViewById(R.id.reward_thanks);
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_MY)){
            mThanks.setTextColor(Color.parseColor("#2F4F4F"));}
        else
        { mThanks.setTextColor(getResources().getColor(R.color.qnr_text));}
        mSiteName = findViewById(R.id.reward_sitename);
        mSiteName.setTypeface(null, Typeface.BOLD);
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_MY)){
            mSiteName.setTextColor(Color.parseColor("#2F4F4F"));}
        else
        {mSiteName.setTextColor(getResources().getColor(R.color.qnr_text));}
        // Hidden by default and shown only for the coupon-code case further down.
        mSiteName.setVisibility(View.GONE);
        mIcon = findViewById(R.id.reward_icon);
        mQrCode = findViewById(R.id.reward_qrcode);
        mQrCode.setOnClickListener(this);
        mQrCodeZoomed = findViewById(R.id.reward_qrcode_zoomed);
        // The zoomed QR code starts hidden; onClick swaps the two QR views.
        mQrCodeZoomed.setVisibility( View.INVISIBLE);
        mQrCodeZoomed.setOnClickListener( this );
        mValidFrom = findViewById(R.id.reward_valid_from);
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_MY)){
            mValidFrom.setTextColor(Color.parseColor("#2F4F4F"));}
        else
        {mValidFrom.setTextColor(getResources().getColor(R.color.qnr_text));}
        mTnC = findViewById(R.id.reward_tnc);
        SpannableString tnc = new SpannableString( MLHelper.get("termsAndConds") );
        // The underline spans the whole text, from 0 to its length.
        tnc.setSpan(new UnderlineSpan(), 0, tnc.length(), 0);
        mTnC.setText(tnc);
        if (!Global.ACTIVE_CLIENT.equals("")){
            mTnC.setTextColor(Color.parseColor("#5882FA"));
            mTnC.setTextSize(12); }
        mTnC.setOnClickListener( this );
        mTnC.setVisibility(  showTnc() ? View.VISIBLE : View.INVISIBLE );
        mGoToSurvey = findViewById(R.id.go_to_surveys);
        mGoToSurvey.setOnClickListener( this );
        mGoToSurvey.setText( MLHelper.get("surveys") );
        // The integer resource is a width in dp, converted to pixels for the current display.
        mGoToSurvey.setWidth( (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.QTN_CONFIRMSUBMIT_SURVEYS_WIDTH), getResources().getDisplayMetrics()));
        if (Global.isPromo() || Global.isFieldAgent()) {
            mGoToSurvey.setGravity(Gravity.CENTER);
        }
        mGoToRewards = findViewById(R.id.go_to_rewards);
        mGoToRewards.setOnClickListener( this );
        mGoToRewards.setText( MLHelper.get("rewards") );
        // A width of 100 dp becomes 200 px on a display with density 2.0.
        mGoToRewards.setWidth( (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));

        // The rewards button is hidden in promo and field-agent modes, so the surveys button is
        // the only way onward there.
        if (!Global.isPromo() && !Global.isFieldAgent()) {
            mGoToRewards.setVisibility(View.VISIBLE);
        } else {
            mGoToRewards.setVisibility(View.GONE);
        }

        if (Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS))
        {
            mGoToSurvey.setTextColor(Color.parseColor("#B20E10"));
            mGoToRewards.setTextColor(Color.parseColor("#B20E10"));
        }

        Object reward = Global.submissionReward;
        Global.currReward = Global.submissionReward;
        // The cast requires the CAMP_ID_STR element of WSHelper.surveyQuestions to exist and to
        // hold a Long value.
        Long campId = (Long) WSHelper.surveyQuestions.getElemByKey(Global.CAMP_ID_STR).getValue();

        String invalidMsg = null;
        // The message layout is used when there is no reward or the reward carries a rule message.
        // Because || short-circuits, a null reward never reaches getRewardRuleMsg in this test.
        if ( reward==null || RewardObject.getRewardRuleMsg( reward ).length()>0){

            // When Util.isCBReady is true, the message comes from the campaign document's static
            // reward message; otherwise it is the reward's rule message.
            invalidMsg = Util.isCBReady(this) ? CampaignDocument.getSingleCampaign(this, campId).getStaticMsgReward() : RewardObject.getRewardRuleMsg( reward );
            // A null or empty message falls back to the "thankYouFieldAgent" text.
            mThanks.setText( (invalidMsg != null && invalidMsg.length()>0) ? invalidMsg : MLHelper.get("thankYouFieldAgent") );

            if (Global.useNewUserInterface()){
                mIcon.setVisibility(View.GONE);
                mTitle.setGravity(Gravity.CENTER);
                mThanks.setGravity(Gravity.CENTER);
                mValidFrom.setVisibility(View.GONE);
                if (mBackgroundImage != null) mBackgroundImage.setVisibility(View.GONE);
            }

        }
        else{
            Log.d("QNRDocument", "ConfirmSubmitActivity");
            mTitle.setText( RewardObject.getTitle( reward, this) );
            mThanks.setText( "" + RewardObject.getDescription( reward, this));
            Util.getRewardImage(this, RewardObject.getRewardType(reward), String.valueOf(RewardObject.getOrgId(reward)), mIcon, true, false);
            Util.loadLogoAsync(this, RewardObject.getOrgId(reward), mLogo, !Global.ACTIVE_CLIENT.equals(Global.MCD_JP));

            // The zoomed view is given the same drawable as the small QR code. Without a QR
            // number, the small view is hidden.
            if (RewardObject.getQRNumber(reward) != null){
                Util.getQRCodeImage(reward, mQrCode);
                mQrCodeZoomed.setImageDrawable(mQrCode.getDrawable());
            }
            else{
                mQrCode.setVisibility(View.INVISIBLE);
            }
            mValidFrom.setText( "" + RewardObject.getValidFrom( reward));
            // For a show-valid-only reward, the description is replaced by an invalid-reward
            // message: the reward's own text if it is non-empty, otherwise the default
            // "rewardInvalidMsg". The valid-from text and the icon are then hidden.
            if (RewardObject.getShowValidOnly(reward)){
                invalidMsg = MLHelper.get("rewardInvalidMsg");
                if((RewardObject.getRewardInvalidMsg(reward) != null) && (RewardObject.getRewardInvalidMsg(reward).length()>0)){
                    invalidMsg = RewardObject.getRewardInvalidMsg(reward);

                }
                mThanks.setText( invalidMsg );
                if (!Global.useNewUserInterface()) {
                    mThanks.setGravity(Gravity.LEFT);
                }
                mValidFrom.setVisibility(View.GONE);
                mIcon.setVisibility(View.GONE);
            } else{
                mTitle.setVisibility( View.VISIBLE );
            }

            // The unique code must parse as an int. For example, "7" is shown as "Coupon Code:
            // 0007" through the %04d padding.
            if ((Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)) && (RewardObject.getUniqueCode(reward)!=null)&&(!(RewardObject.getUniqueCode(reward)).equals(""))){
                mSiteName.setText(String.format("Coupon Code: %04d",Integer.parseInt(RewardObject.getUniqueCode(reward))));
                mSiteName.setVisibility(View.VISIBLE);
            }
        }

        Global.sendFAScreenOnly( this, "RewardsConfirmation" );

        // Reset the client settings
        UserFactory.setClientSettings(this, null );

        // The four live queries are told to re-run only when the store is both enabled and ready,
        // so reward and survey lists elsewhere pick up this submission.
        if(Global.USE_CB && Global.CB_READY) {
            LiveQueries.activeRewardLiveQuery.changed(null);
            LiveQueries.submittedSurveyLiveQuery.changed(null);
            LiveQueries.allSurveyLiveQuery.changed(null);
            LiveQueries.rewardLiveQuery.changed(null);
        }

        if (Global.ACTIVE_CLIENT.equals("") && mBackgroundImage != null){
            mBackgroundImage.setVisibility( View.GONE);
        }
    }

    @Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
    	// The menu key is consumed here and does nothing; every other key gets the default
    	// handling.
    	switch(pKeyCode){
    	case KeyEvent.KEYCODE_MENU:
    		return true;
    	}
		return super.onKeyDown(pKeyCode, pEvent);
	}

    /**
     * true only when a reward exists, its terms text is non-empty and its show-terms flag is set;
     * a null reward short-circuits before any RewardObject call.
     */
    protected boolean showTnc(){
        Object reward = Global.submissionReward;
        return (reward != null && RewardObject.getRewardTC(reward, this).length()>0 && RewardObject.getShowRewardTC(reward) );
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ){
        case  R.id.reward_tnc:
            startActivity(new Intent(this,  TnCActivity.class));
            break;
        case R.id.go_to_surveys:
            Global.sendFAScreenAsEvent(this, "RewardsConfirmation", "SurveysButtonPressed", String.valueOf(Global.rewardCampId), null);
            Global.salesforceTrackPageView(this, "submit_confirmation", "to_surveys_button_pressed", null);
            // Opens a new MainActivity at its default page and closes this screen.
            startActivity( new Intent(this,  MainActivity.class) );
            finish();
            break;
        case R.id.go_to_rewards:
            Global.sendFAScreenAsEvent(this, "RewardsConfirmation", "RewardsButtonPressed", String.valueOf(Global.rewardCampId), null);
            Global.salesforceTrackPageView(this, "submit_confirmation", "to_rewards_button_pressed", null);

            Intent intent = new Intent(this,  MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on the back stack,
            // removing the activities above it, and hands it EXTRA_PAGE so it opens the rewards
            // page.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(MainActivity.EXTRA_PAGE, R.id.reward);
            startActivity(intent);
            finish();
            break;
        case R.id.reward_qrcode:
            // Each visibility check means a tap only swaps the views when they are in the expected
            // state: small shown, zoomed hidden, or the reverse.
            if (mQrCodeZoomed.getVisibility() == View.INVISIBLE) {
                mQrCodeZoomed.setVisibility(View.VISIBLE);
                mQrCode.setVisibility(View.INVISIBLE);
           }
            break;
        case R.id.reward_qrcode_zoomed:
            if (mQrCodeZoomed.getVisibility() == View.VISIBLE) {
                mQrCodeZoomed.setVisibility(View.INVISIBLE);
                mQrCode.setVisibility(View.VISIBLE);}
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy(){
        // Survey state in WSHelper is cleared only when this screen is destroyed, so it stays
        // readable for as long as the screen is alive.
        super.onDestroy();
        // Perform proper cleanup
        WSHelper.resetSurveyVariables();
    }



}
