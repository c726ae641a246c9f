/*
 * Shows one site with its campaigns and starts a survey for the campaign the user taps. Whenever
 * ActivityState marks the screen as needing an update, onStart reads the site and campaign list
 * from Global, fetching the campaigns through WSHelper if none are cached. It then fills the
 * header through populateSite and builds a CampaignAdapter. A row tap checks the survey rules in
 * the background, then createNewSurvey either opens a login dialog or goes straight to
 * createNewSurveyContinue, which records the survey in Global and opens QnrActivity. The site and
 * the chosen campaign sit in fields shared by the activity and its inner adapter.
 */
package rux.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import rux.app.app.BaseActivity;
import rux.bom.ActivityState;
import rux.bom.CampaignObject;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.RuleResponse;
import rux.bom.SiteObject;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.ImageHelper;
import rux.widget.OkCancelBar;
import rux.ws.WSHelper;

public class CampaignsActivity extends BaseActivity {

    ImageView siteIcon;
    TextView title, address, note;
    RecyclerView recyclerView;
    Button btnBack;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * site is copied from Global.siteObject in onStart. campaign holds the row last tapped;
     * ViewHolder.onClick writes it before the background rule check and the post step read it.
     */
    Object site, campaign;
    /**
     * Made visible while a row's rule check runs, and hidden again when the check ends or when
     * populateSite runs.
     */
    ProgressBar spinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign);
        Global.sendFAScreenOnly(this, "Campaigns");
        siteIcon = findViewById(R.id.site_icon_camp);
        title = findViewById(R.id.site_name_camp);
        address = findViewById(R.id.site_addr_camp);
        note = findViewById(R.id.note);
        recyclerView = findViewById(R.id.campaign_list);
        btnBack = findViewById(R.id.btn_back);
        spinner = findViewById(R.id.loading);
        UserFactory.setClientSettings(this, null );
        // Setting the flag here makes the first onStart build the list. onStart clears it
        // afterwards, so later restarts keep the existing adapter until something sets the flag
        // again.
        ActivityState.setNeedsUpdate(this, true );
    }

    @Override
    public void onStart() {
        super.onStart();
        if( ActivityState.needsUpdate(this)) {
            site = Global.siteObject;
            List<Object> campaigns = Global.siteCampaigns;
            populateSite( this);
            // Only a null cached list triggers a fetch for the site id. An empty list is kept and
            // shown with the no-campaigns note.
            if( campaigns == null )
                campaigns = WSHelper.getSiteCampaigns( this, SiteObject.getSiteId( site ) );

            final int campSize = campaigns.size();
            // For example, a size of 0 shows the "noCampsAvail" text, and a size of 3 shows the
            // choose-campaign text above the three rows.
            note.setText( campSize==0 ? MLHelper.get("noCampsAvail") : MLHelper.get(Global.CHOOSE_CAMPAIGN) );
            mAdapter = new CampaignAdapter(campaigns);
            mLayoutManager = new LinearLayoutManager(this);
            // Declares that item changes do not alter the RecyclerView's own size, so it can skip
            // re-measuring itself.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);

            recyclerView.setAdapter(mAdapter);
            ActivityState.setNeedsUpdate(this, false );
        }
    }

    protected void populateSite( final Activity activity ){
        // The org logo is passed through ImageHelper with a corner value of 40 before it is shown
        // in the header icon.
        Bitmap bitmap = WSHelper.getOrgLogo( this, SiteObject.getOrgId( site ) );
        Bitmap roundedCornerBitmap = ImageHelper.getRoundedCornerBitmap( bitmap, 40 );
        siteIcon.setImageBitmap( roundedCornerBitmap );
        title.setText( SiteObject.getSiteName( site ));
        address.setText( SiteObject.getDisplayAddress( site ));
        btnBack.setText(MLHelper.get("goBack"));

        // Back only finishes the activity passed in, returning to whatever screen started this
        // one.
        btnBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) { activity.finish(); }
        });
        // Hides the spinner and clears FLAG_NOT_TOUCHABLE, the touch block a row tap sets, so the
        // window accepts touches again.
        spinner.setVisibility(View.INVISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    protected void createNewSurvey( Object campaign, boolean isOffline ){
        // A campaign that requires authentication goes through the login dialog, which calls
        // createNewSurveyContinue only after the credentials are accepted. Other campaigns
        // continue at once with a null survey username.
        if( CampaignObject.getAuthenticate( campaign )){
            authenticateUser( campaign );
        } else{
            createNewSurveyContinue( campaign, null, isOffline );
        }
    }
    protected void createNewSurveyContinue( Object campaign, String surveyUsername, boolean isOffline ){
        // The Global fields below are set before WSHelper.createNewSurvey runs, so they name this
        // campaign and reset surveyCount to 0 even when creation returns null.
        long lcid = DeviceUserObject.getValidLcid( Common.getDeviceUser( this ));
        String ipAddress = rux.misc.Util.getIpAddress();
        Global.surveyUsername = surveyUsername;
        Global.campId = CampaignObject.getId(campaign);
        Global.surveyCount = 0;
        // The survey record combines the campaign id, the device user's valid lcid, the site id,
        // WSHelper.userId, the survey username (null without login) and the device IP address.
        QnrDataDetails qnrDataDetails = new QnrDataDetails( CampaignObject.getId( campaign ), lcid, SiteObject.getSiteId( site ),
                WSHelper.userId, surveyUsername, ipAddress );
        QnrDataDetails details = WSHelper.createNewSurvey( this,  qnrDataDetails, isOffline );
        // Open the questionnaire only if the survey was created
        if( details != null ) {
            Global.pendingSurvey.setQnrData(details);
            // QnrActivity is flagged for an update before it starts, so it loads the pending
            // survey just stored in Global.
            ActivityState.setNeedsUpdate(QnrActivity.class, true);
            rux.misc.Util.safeStartActivity(this, QnrActivity.class);
        }
    }

    protected void authenticateUser( final Object campaign){
        // The dialog cannot be cancelled from outside, so only a successful OK or the Cancel
        // button closes it.
        final Dialog dialog = new Dialog(this);
        dialog.setTitle( MLHelper.get("login") );
        dialog.setCancelable( false );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 0, 4, 0);
        // The fixed width of 250 pixels replaces the FILL_PARENT width given above for every label
        // and field using these params.
        params.width = 250;

        LinearLayout layout = new LinearLayout( this );
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView label = new TextView( this );
        label.setText( MLHelper.get("username"));
        layout.addView(label, params);

        final EditText username = new EditText( this );
        layout.addView(username, params);

        label = new TextView( this );
        label.setText( MLHelper.get("password"));
        layout.addView(label, params);

        final EditText password = new EditText( this );
        // The text class goes with the password variation, so the input is masked.
        password.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
        layout.addView(password, params);

        LinearLayout buttonLayout = new LinearLayout( this );
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity( Gravity.CENTER);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With weight 1 on both buttons, OK and Cancel share the horizontal row equally.
        buttonParams.weight = 1.0f;

        Button ok = new Button( this );
        ok.setText( MLHelper.get("ok"));
        OkCancelBar.setButnImage(buttonLayout, ok, R.drawable.confirm );
        buttonLayout.addView( ok, buttonParams );

        Button cancel = new Button( this );
        cancel.setText( MLHelper.get("cancel"));
        OkCancelBar.setButnImage(buttonLayout, cancel, R.drawable.cancel );
        buttonLayout.addView( cancel, buttonParams );

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String user = username.getText().toString();
                String pass = password.getText().toString();
                // Authentication runs inside the click handler. On success the dialog closes,
                // connectivity decides whether the survey is created offline, and the typed
                // username goes with the survey. On failure the dialog stays open behind an alert,
                // so the user can try again.
                boolean isOk  = WSHelper.authenticateForCampaign(CampaignObject.getId( campaign ), user, pass, CampaignsActivity.this );
                if( isOk ){
                    dialog.dismiss();
                    boolean offLine = WSHelper.isNotConnected(CampaignsActivity.this);
                    createNewSurveyContinue( campaign, user, offLine );
                } else{
                    rux.misc.Util.alert( CampaignsActivity.this, MLHelper.get("error"), MLHelper.get("invalidLogin"), 0 );
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        layout.addView( buttonLayout);
        dialog.setContentView( layout );
        dialog.show();
    }

    /**
     * Binds the campaign objects to rows. The constructor keeps the list reference it is given and
     * does not copy it.
     */
    public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.ViewHolder> {
        private List<Object> mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
            /**
             * The position from the latest onBindViewHolder; onClick uses it to pick the campaign
             * from mDataset.
             */
            int index;
            @Nullable
            @BindView(R.id.camp_name)
            Button campaignButton;
            @Nullable
            @BindView(R.id.campnamerv1)
            TextView mCampName;
            public ViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
                // Both views are optional because the chosen row layout decides which of them
                // exists. Whichever is present forwards its click to onClick.
                if( campaignButton != null )
                    campaignButton.setOnClickListener(this);
                if( mCampName != null )
                    mCampName.setOnClickListener(this);
            }
            @Override
            public void onClick(View v) {
                // The tapped campaign is stored in the activity field, which the background step
                // and onPostExecute both read.
                campaign = mDataset.get( index );
                new AsyncTask<Void, Void, Boolean>() {
                    boolean notConnected;
                    RuleResponse rr;
                    @Override
                    protected void onPreExecute() {
                        spinner.setVisibility(View.VISIBLE);
                        // Blocking touches on the whole window stops a second tap while the rules
                        // are checked. onPostExecute clears the flag in both outcomes.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    @Override
                    protected Boolean doInBackground(Void... arg0) {
                        notConnected = WSHelper.isNotConnected(CampaignsActivity.this);
                        //Here we need to check the rules before creating survey. If no error, go ahead.
                        rr = WSHelper.checkSurveyRules( CampaignsActivity.this, SiteObject.getSiteId( site ), campaign, notConnected );
                        // Any rule text, static or dynamic, means the survey may not start. For
                        // example, a static text of "" with a dynamic text of "x" returns false.
                        if (rr != null) {
                            if (((rr.getDynamicText().length() > 0) || (rr.getStaticText().length() > 0))) {
                                return false;
                            }
                        }
                        // Reaching here means rr is null or both texts are empty, so each
                        // remaining path returns true.
                        if (rr != null) {
                            if (((rr.getDynamicText().length() < 1) || (rr.getStaticText().length() < 1))) {
                                return true;
                            }
                        }
                        return true;
                    }
                    @Override
                    protected void onPostExecute(final Boolean success) {
                        // false only comes from a non-null rr with some text, so rr is never null
                        // in the alert branch, which shows the static and dynamic texts on two
                        // lines.
                        if(success) {
                                createNewSurvey( campaign, notConnected );
                        } else{
                            rux.misc.Util.alert(CampaignsActivity.this, MLHelper.get("rrError"), rr.getStaticText()+"\n"+rr.getDynamicText(),  0);
                        }
                        // Runs after either branch, so the spinner and the touch block are always
                        // reset once the check finishes.
                        spinner.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }.execute();
            }
        }
        public CampaignAdapter(List<Object> dataset) {
            mDataset = dataset;
        }
        // Create new views (invoked by the layout manager)
        @Override
        public CampaignAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The active client picks the row layout. The two layouts carry different views, which
            // is why both holder fields are optional.
            if(Global.ACTIVE_CLIENT.equals(Global.MCD_JP)) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_campaign_rv1, parent, false);
                return new ViewHolder(v);
            }
            else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_campaign, parent, false);
                return new ViewHolder(v);
            }
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            if( holder.campaignButton != null )
                holder.campaignButton.setText( CampaignObject.getName( mDataset.get( position ) ));
            if( holder.mCampName != null )
                holder.mCampName.setText( CampaignObject.getName( mDataset.get( position ) ));
            // Holders are reused for different positions, so the index must be refreshed on every
            // bind or a tap would open the wrong campaign.
            holder.index = position;
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Reads the live list size; an empty list shows no rows.
            return mDataset.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

}
