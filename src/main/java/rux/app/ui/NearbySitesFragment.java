/*
 * Shows a list of sites near the device, or the user's favourite sites when Global.selectedMenu is
 * "FAVOURITE", and starts a survey when a site is tapped. loadData reads the location on the UI
 * thread and then calls startSearchSites, which fills the shared sites list, sets global flags and
 * hands off to postInit and initUiElements to rebuild the adapter and show any alerts.
 * Pull-to-refresh runs GetDataTask, which reloads sites the same way after a delay. A tap goes
 * through BomTupleAdapter.onClick to onSiteClick, which either opens a survey for the site's only
 * campaign or a campaign picker. Left swipes add or remove favourites using the same sites list
 * that backs the adapter.
 */
package rux.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.wdullaer.swipeactionadapter.SwipeActionAdapter;
import com.wdullaer.swipeactionadapter.SwipeDirection;

import java.util.ArrayList;
import java.util.List;

import rux.app.Application;
import rux.app.CampaignsActivity;
import rux.app.MainActivity;
import rux.app.QnrActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.utils.Logger;
import rux.app.utils.StringUtils;
import rux.app.utils.UIUtils;
import rux.bom.ActivityState;
import rux.bom.CampaignObject;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.RuleResponse;
import rux.bom.SiteLists;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.bom.UserFactory;
import rux.bom.document.SiteDocument;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.CBQuery;
import rux.ws.WSHelper;

/**
 * Acts as the listener for both pull-to-refresh and the swipe adapter, so the callbacks below run
 * against the fragment's own sites list and views.
 */
public class NearbySitesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        SwipeActionAdapter.SwipeActionListener {
    /**
     * Created once in initUiElements and then cleared and refilled on every later call, so the
     * ListView keeps one adapter instance.
     */
    private BomTupleAdapter mAdapter;

    private ListView mSitesListView;
    protected TextView title;
    private TextView mBackgroundText;
    private TextView mHeaderText;
    /**
     * Key in the default shared preferences that records whether the one-time welcome dialog has
     * already been shown.
     */
    final String welcomeScreenShownPref = "welcomeScreenShown";
    SharedPreferences mPrefs;
    /**
     * Backing data for the adapter; entries are SiteSummary or SiteDocument objects, read only
     * through the SiteObject helpers. It is replaced by the loaders and edited in place by
     * onSwipe.
     */
    List<Object> sites = new ArrayList<Object>();
    protected SwipeActionAdapter mSwipeAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the application context, not the activity, so onSwipe can still reach it for favourite
     * updates.
     */
    static Context context;
    View rootView;
    /**
     * Last tapped row, written on the UI thread in onClick and read later by the background part
     * of that click task.
     */
    View selectedView;
    int resImageID;
    /**
     * Decides in loadData whether sites are searched or a no-connection alert is shown instead.
     */
    boolean isConnected = true;
    /**
     * True from the start of loadData until startSearchSites finishes, so onStart does not hide a
     * spinner that is still in use.
     */
    boolean loadingData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored statically before anything else so every later use of context sees the
        // application context of the current host.
        context = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_nearby_sites_activity, container, false);
        setBackGround(rootView);
        ButterKnife.bind(this, rootView);

        mHeaderText = rootView.findViewById(R.id.number_stores);
        // Header colour depends on the active client, falling back to the qnr_text colour resource
        // for every other client.
        if (Global.ACTIVE_CLIENT.equals(Global.LMG)) {
            mHeaderText.setTextColor(Color.parseColor("#252B79"));
        } else if (Global.ACTIVE_CLIENT.equals(Global.MCD_MY)) {
            mHeaderText.setTextColor(Color.parseColor("#2F4F4F"));
        } else {
            mHeaderText.setTextColor(getResources().getColor(R.color.qnr_text));
        }

        mSitesListView = rootView.findViewById(R.id.nearby_activity_list);
        // The spinner starts hidden; loadData shows it again once a load actually begins.
        hideLoading();

        mBackgroundText = rootView.findViewById(R.id.nearby_background_text);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Some hosts have no action bar, so a failure here is ignored and the view is still
        // returned.
        try {
            getActivity().getActionBar().show();
        } catch (Exception e) {
            //silently fail
        }


        // escape keyboard activation on start/resume of app
        if (getActivity().getCurrentFocus() != null) {
            // Focus can survive from a previous screen, so the soft keyboard is closed explicitly
            // on create.
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        // pan the window instead of resizing it when the keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // A device user id of 0 means no device user is registered yet, so registration is started
        // before any site or survey call needs it.
        if (DeviceUserObject.getId(Global.deviceUser) == 0) {
            WSHelper.initDeviceUser(getActivity());
        }

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Reloads the list through GetDataTask, which shows and later stops the refresh spinner.
        new GetDataTask().execute();
        // Replication is restarted only when the local database is both enabled and ready.
        if (Global.USE_CB && Global.CB_READY) {
            ((Application) getActivity().getApplication()).restartReplications();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // While a load is still running the spinner stays; the list alpha is always reset because
        // a site tap dims it to 0.1.
        if (!loadingData) {
            hideLoading();
        }
        mSitesListView.setAlpha(1.0f);
    }


    /**
     * Written in loadData's onPreExecute and read later by startSearchSites, postInit and
     * petronasVersion; null means no fix was available.
     */
    Location location;

    /**
     * Reads the location on the UI thread, then searches sites in onPostExecute, also on the UI
     * thread. The background step does no work, so the task only splits these two steps.
     */
    public void loadData() {
        Util.siteListLoadedFirstTime = true;
        {
            loadingData = true;

            AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {

                    // If the first read returns null, the UI thread waits 2 seconds and tries once
                    // more. The list is hidden only after that second read.
                    location = Util.getLocation(getActivity());

                    if (location == null) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        location = Util.getLocation(getActivity());
                    }
                    showLoading();

                    mSitesListView.setVisibility(View.GONE);
                }

                @Override
                protected Void doInBackground(Void... params) {

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    // isConnected starts true, so sites are searched unless it has been set to
                    // false.
                    if (isConnected) {
                        startSearchSites();
                    } else {
                        Util.alertNoConnectionNoConnectionCheck(getActivity(), "#33");
                        hideLoading();
                    }

                }
            };

            async.execute();

        }


    }


    /**
     * Runs on the UI thread and selects the data source. Favourites need no location. Nearby sites
     * need a fix and, for a FIELD_AGENT campaign type, a field-agent user. Any exception is logged
     * and leaves sites as it was at that point.
     */
    public void startSearchSites() {


        try {

            // In both the favourites branch and the no-location branch, the activity's
            // needs-update flag is cleared so it will not trigger another reload.
            if (Global.selectedMenu.equals("FAVOURITE")) {

                sites = getFavouriteSites();
                if (getActivity() != null) {
                    ActivityState.setNeedsUpdate(getActivity(), false);
                }
            } else {
                if (location != null) {
                    sites = new ArrayList<Object>();
                    // Sites are fetched unless the campaign type is FIELD_AGENT and the user is
                    // not a field agent; in that case the list stays empty.
                    if (!Global.CAMP_TYPE.equals("FIELD_AGENT") || Global.isFieldAgent()) {
                        sites = getSites();
                    }

                } else {
                    sites = new ArrayList<Object>();
                    if (getActivity() != null) {
                        ActivityState.setNeedsUpdate(getActivity(), false);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("NearbySites", "" + e.getMessage());
        }


        // Global.selectedVersion is taken from the organisation of the first site only; every
        // branch yields the decimal form of orgId, for example 24 gives "24".
        if (!sites.isEmpty()) {
            long orgId = SiteObject.getOrgId(sites.get(0));
            if (orgId == 21) {
                Global.selectedVersion = "21";
            } else if (orgId == 24) {
                Global.selectedVersion = "24";
            } else if (orgId == 26) {
                Global.selectedVersion = "26";
            } else if (orgId == 27) {
                Global.selectedVersion = "27";
            } else if (orgId == 36) {
                Global.selectedVersion = "36";
            } else {
                Global.selectedVersion = String.valueOf(orgId);
            }

        }

        // The refresh listener is registered here, so pull-to-refresh does nothing until the first
        // search has finished.
        swipeRefreshLayout.setOnRefreshListener(this);

        // With a non-empty custVersion and a non-field-agent campaign type, resImageID becomes the
        // list background and the update flag is cleared. Otherwise petronasVersion may set that
        // flag instead.
        if (!Global.custVersion.equals("") && !Global.CAMP_TYPE.equals("FIELD_AGENT")) {
            mSitesListView.setBackgroundResource(resImageID);
            ActivityState.setNeedsUpdate(getActivity(), false);
            Global.invitationCodeEntered = false;
        } else {
            petronasVersion();

        }
        // Builds the list and raises alerts before loadingData is cleared, so onStart sees the
        // load as still running until then.
        postInit();
        loadingData = false;

    }

    /**
     * A list is loaded here only when Util.siteListLoadedFirstTime is already true. loadData
     * itself sets that flag, so every later creation also loads.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("::::NearbySitesFragment");
        Global.sendFAScreenOnly(getActivity(), "NearbySites");
        if (Util.siteListLoadedFirstTime) {
            loadData();
        }
    }

    /**
     * Any failure while building the list or applying client settings is ignored, so the location
     * checks below still run.
     */
    private void postInit() {
        try {
            initUiElements();
            UserFactory.setClientSettings(null, rootView);
        } catch (Exception e) {
            //Ignore error
        }

        // Location warnings are shown only for the nearby list. A null fix or a location flagged
        // as undetected leads to the no-location-service alert.
        if (!Global.selectedMenu.equals("FAVOURITE")) {
            if (location != null) {
                try {
                    if (Util.locationUndetected) {
                        Util.alertNoLocationService(getActivity());
                    } else if (location.getAccuracy() > 500) {
                        Util.logLocationError(getActivity(), true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                        builder.setTitle(MLHelper.get("locationInformation"))
                                .setMessage(MLHelper.get("iphoneLowaccuracy"))
                                .setPositiveButton(MLHelper.get("locationServices"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the system location settings screen so the user
                                        // can improve the fix.
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                })
                                .setNegativeButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                } catch (Exception e2) {
                    // If anything in the accuracy check or dialog throws, the error is logged and
                    // the connection alert with code "#2" is shown.
                    Util.logLocationError(getActivity(), false);
                    Util.alertNoConnectionNoConnectionCheck(getActivity(), "#2");

                }
            } else {
                Util.alertNoLocationService(getActivity());
            }
        }
    }


    /**
     * Rebuilds the list contents from sites and, only on the first call, wires the swipe adapter.
     * It also updates the header count and, for the nearby list, runs the version, device-error
     * and welcome checks. It is called from startSearchSites through postInit, from GetDataTask
     * and from onSwipe.
     */
    protected void initUiElements() {

        // The row layout comes from UserFactory and is fixed when the adapter is first created.
        if (mAdapter == null) {
            mAdapter = new BomTupleAdapter(getActivity(), UserFactory.getNearbySiteListLayout(getActivity()), new ArrayList<>());
        }

        mAdapter.clear();
        if (!sites.isEmpty()) {
            // Newer platform versions add the whole list in one call; older ones add items one at
            // a time, giving the same order either way.
            if (UIUtils.isAfterVersion(Build.VERSION_CODES.HONEYCOMB)) {
                mAdapter.addAll(sites);
            } else {
                for (Object object : sites) {
                    mAdapter.add(object);
                }
            }
        } else if (!Global.isPromo() && !Global.isFieldAgent() && !WSHelper.isNotConnected(getActivity(), Global.USE_CB) && !Global.selectedMenu.equals("FAVOURITE")) {
            // An empty nearby list shows the noSites dialog only when not promo, not field agent,
            // connected and not in the favourites menu.
            Util.logLocationError(getActivity(), false);
            Util.logLocationError(getActivity(), false);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            builder.setTitle(MLHelper.get("information")).setMessage(MLHelper.get("noSites")).setPositiveButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();

        }


        // The empty-favourites text is shown only when the favourites list is empty and
        // UserFactory has a non-empty transition message.
        if (Global.selectedMenu.equals("FAVOURITE") && !UserFactory.getTransitionMsg().isEmpty() && sites.isEmpty()) {
            mBackgroundText.setText(MLHelper.get("noFavouriteMsg"));
            mBackgroundText.setVisibility(View.VISIBLE);
        } else {
            mBackgroundText.setVisibility(View.GONE);
        }


        //Swipe to Favourite|Delete
        if (mSwipeAdapter == null) {
            // The swipe wrapper is created only once, so the swipe backgrounds are fixed by the
            // menu that was active at that first call.
            mSwipeAdapter = new SwipeActionAdapter(mAdapter);
            mSwipeAdapter.setListView(mSitesListView);

            // Set backgrounds for the swipe directions
            if (Global.selectedMenu.equals("FAVOURITE")) {
                mSwipeAdapter.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.row_bg_left_delete)
                        .addBackground(SwipeDirection.DIRECTION_FAR_LEFT, R.layout.row_bg_left_delete);
            } else {
                mSwipeAdapter.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.row_bg_left_favourite)
                        .addBackground(SwipeDirection.DIRECTION_FAR_LEFT, R.layout.row_bg_left_favourite);
            }

            // Set listener
            mSwipeAdapter.setSwipeActionListener(this);
            mSitesListView.setAdapter(mSwipeAdapter);
            mAdapter.notifyDataSetChanged();
        }

        // The header count is refreshed on every rebuild so it matches sites after a load or a
        // removal.
        refreshLabelStoreCount();
        hideLoading();
        mSitesListView.setVisibility(View.VISIBLE);
        ActivityState.setNeedsUpdate(getActivity(), false);

        // The version check, device-error dialog and welcome dialog are skipped in the favourites
        // menu.
        if (!Global.selectedMenu.equals("FAVOURITE")) {
            WSHelper.checkDeviceVersion(getActivity());
            displayInitDeviceError();
            displayWelcomeMessage();
        }
    }

    /**
     * Inflates site rows and handles taps on them. Each row carries its site object under the
     * R.id.nearby_site tag, so a click can find its site without a position.
     */
    private class BomTupleAdapter extends ArrayAdapter<Object> implements View.OnClickListener {
        /**
         * Reassigned on every getView call to the holder of the row being bound, so it is only
         * valid within that call.
         */
        private BomTupleHolder mHolder;
        private LayoutInflater mInflater;
        private int mResourceId;

        public BomTupleAdapter(Context context, int resourceId, List<Object> objects) {
            super(context, resourceId, objects);

            mInflater = LayoutInflater.from(context);
            mResourceId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated and get the click listener and a holder once. Recycled rows
            // reuse their holder and are blanked before new data is written.
            if (convertView == null) {
                convertView = mInflater.inflate(mResourceId, null);
                convertView.setOnClickListener(this);

                mHolder = new BomTupleHolder();

                mHolder.icon = convertView.findViewById(R.id.site_icon);
                mHolder.name = convertView.findViewById(R.id.site_name);
                mHolder.distance = convertView.findViewById(R.id.site_distance);
                mHolder.address = convertView.findViewById(R.id.site_address);
                mHolder.assignmentNumber = convertView.findViewById(R.id.site_assignment);

                convertView.setTag(mHolder);
            } else {
                mHolder = (BomTupleHolder) convertView.getTag();
                clearSiteInfoPanel();
            }

            Object item = getItem(position);
            // The site is stored on the row itself, so onSiteClick reads the exact item shown even
            // after the list has been refilled.
            convertView.setTag(R.id.nearby_site, item);

            mHolder.name.setText(SiteObject.getSiteName(item));
            mHolder.distance.setText(StringUtils.getVerboseDistance(SiteObject.getDistance(item)));

            Util.loadLogoAsync(getActivity(), SiteObject.getOrgId(item), mHolder.icon, false);

            // Address display methods
            mHolder.address.setText(Util.formatDisplayAddress(item));
            // The formatted address is written back into the site object, so other code reading
            // the display address gets the same text the row shows.
            SiteObject.setDisplayAddress(item, mHolder.address.getText().toString());

            mHolder.distance.setTextColor(getResources().getColor(R.color.site_list_text));
            mHolder.name.setTextColor(getResources().getColor(R.color.site_list_text));
            mHolder.address.setTextColor(getResources().getColor(R.color.site_list_text));
            return convertView;
        }

        void clearSiteInfoPanel() {
            mHolder.name.setText("");
            mHolder.distance.setText("");
            mHolder.address.setText("");
        }

        @Override
        public void onClick(View view) {
            // The tapped row is kept on the fragment so the deferred doInBackground can read it. A
            // second tap before that runs replaces it.
            selectedView = view;
            // The list is dimmed to 0.1 and the spinner shown on the UI thread. Alpha and spinner
            // are restored only after onSiteClick returns.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    mSitesListView.setAlpha(0.1f);
                    showLoading();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // The selected view is read from the outer fragment at this point, so it is
                    // the most recent tap and not necessarily the one that started this task. The
                    // network calls inside onSiteClick run here, off the UI thread.
                    onSiteClick(getOuterFragment().selectedView);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mSitesListView.setAlpha(1f);
                    hideLoading();

                }
            }.execute();
        }

        /**
         * Does nothing for a row without a site tag. With no network and no ready local database
         * it alerts with code "#OSC". Otherwise the outcome depends on the campaign count: one
         * campaign opens a survey after a rule check, more than one opens CampaignsActivity, and
         * zero does nothing.
         */
        public void onSiteClick(View view) {
            if (view.getTag(R.id.nearby_site) == null) {
                return;
            }

            boolean isNotConnected = WSHelper.isNotConnected(getActivity().getApplicationContext());
            if (isNotConnected && !Util.isCBReady(getActivity())) {
                Util.alertNoConnectionNoConnectionCheck(getActivity(), "#OSC");
            } else {
                // Global.siteCampaigns is cleared first so a picker never shows campaigns from an
                // earlier site.
                Object siteObject = view.getTag(R.id.nearby_site);
                Global.siteObject = siteObject;
                Global.siteCampaigns = null;

                // Populate the campaigns for this site
                long siteId = SiteObject.getSiteId(siteObject);

                List<Object> siteCampaigns = WSHelper.getSiteCampaigns(getActivity(), siteId);

                Bundle extras = new Bundle();
                extras.putString("site_name", SiteObject.getSiteName(siteObject));
                Global.salesforceTrackPageView(getActivity(), "home", "site_selected", extras);

                // A non-null rule response with any static or dynamic text blocks the survey and
                // shows both texts joined by a newline.
                if (siteCampaigns.size() == 1) {
                    RuleResponse response = WSHelper.checkSurveyRules(getActivity(), siteId, siteCampaigns.get(0), isNotConnected);
                    if (response != null && (response.getDynamicText().length() > 0 || response.getStaticText().length() > 0)) {
                        Util.alert(getActivity(), MLHelper.get("rrError"), response.getStaticText() + "\n" + response.getDynamicText(), 0);
                    } else {
                        // Proceed to Create survey at supplied site for selected campaign
                        createNewSurveyContinue(siteCampaigns.get(0), null, siteId, isNotConnected);
                    }
                } else if (siteCampaigns.size() > 1) {
                    // The campaign list is handed over through Global so CampaignsActivity can
                    // read it after it starts.
                    Global.siteCampaigns = siteCampaigns;
                    Util.safeStartActivity(getActivity(), CampaignsActivity.class);
                }
            }
        }

        /**
         * Lets the anonymous click task read selectedView from the fragment at the moment it runs.
         */
        final NearbySitesFragment getOuterFragment() {
            return NearbySitesFragment.this;
        }
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    class BomTupleHolder {
        TextView name;
        TextView distance;
        TextView address;
        TextView assignmentNumber;
        ImageView icon;
    }

    /*start survey campaign*/
    protected void createNewSurveyContinue(Object campaignObject, String assignmentNumber, long siteId, boolean isNotConnected) {

        // Creates a survey for one campaign at one site and opens QnrActivity if creation
        // succeeds. It first stores the assignment number, campaign id and a zeroed survey count
        // in Global. A null result from createNewSurvey leaves the user on this screen.
        if (Global.deviceUser == null) {
            WSHelper.initDeviceUser(getActivity());
        }

        // The locale id comes from the stored device user, which the line above may have just
        // registered.
        long lcid = DeviceUserObject.getValidLcid(Common.getDeviceUser(getActivity()));
        String IPAddress = Util.getIpAddress();

        QnrDataDetails qnrData = null;

        Global.surveyUsername = assignmentNumber;
        Global.campId = CampaignObject.getId(campaignObject);
        Global.surveyCount = 0;

        qnrData = new QnrDataDetails(CampaignObject.getId(campaignObject), lcid, siteId, WSHelper.userId, assignmentNumber, IPAddress);
        // isNotConnected is passed through so WSHelper can choose how to create the survey when
        // there is no network.
        qnrData = WSHelper.createNewSurvey(getActivity(), qnrData, isNotConnected);

        // The survey data is stored in Global.pendingSurvey and QnrActivity is marked as needing
        // an update before it starts, so it loads this survey.
        if (qnrData != null) {
            Global.pendingSurvey.setQnrData(qnrData);
            ActivityState.setNeedsUpdate(QnrActivity.class, true);
            Util.safeStartActivity(getActivity(), QnrActivity.class);
        }


    }

    /**
     * Shows at most one dialog, in priority order: a required upgrade, then a recommended upgrade,
     * then an init-device error only when the local database is not ready. With no connection it
     * logs and shows the "#2" alert instead.
     */
    protected void displayInitDeviceError() {
        if (!WSHelper.isNotConnected(getActivity(), true)) {

            // Global.NEED_UPGRADE 1 means an upgrade is required and 2 means recommended; other
            // values fall through to the init-device check.
            if (Global.NEED_UPGRADE == 1) {
                // Android Upgrade required
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom).setTitle(MLHelper.get("appUpdate")).setMessage(MLHelper.get("oldApp")).setPositiveButton(MLHelper.get("updateNow"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The page opened is chosen by Global.isKODOChina on the package name;
                        // otherwise it is the store listing for this package.
                        Intent browse = new Intent(Intent.ACTION_VIEW, Global.isKODOChina(getActivity().getPackageName()) ? Uri.parse("http://www.download.example/china.html") : Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                        startActivity(browse);
                        // Finishing the activity after opening the page, together with
                        // setCancelable(false), keeps the app from going on without the upgrade.
                        getActivity().finish();
                    }
                }).setCancelable(false).show();

            } else if (Global.NEED_UPGRADE == 2) {
                // Android Upgrade Recommended
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom).setTitle(MLHelper.get("updateOptionalHeader")).setMessage(MLHelper.get("updateOptionalBody")).setPositiveButton(MLHelper.get("updateNow"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Global.isKODOChina(getActivity().getPackageName()) ? Uri.parse("http://www.download.example/china.html") : Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                        startActivity(browse);
                    }
                }).setNegativeButton(MLHelper.get("updateLater"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).show();

            } else if (!Util.isCBReady(getActivity()) && Global.INIT_DEVICE_ERROR) {
                // Error returned from InitDevice
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom).
                        setTitle(MLHelper.get("error")).
                        setMessage(MLHelper.get("serverUnavailable")).setNeutralButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).show();
            }
        } else {
            Util.logLocationError(getActivity(), false);
            Util.alertNoConnectionNoConnectionCheck(getActivity(), "#2");
        }
    }

    // Display a welcome alert but only once
    protected void displayWelcomeMessage() {
        // The welcome dialog text is chosen by Global.ACTIVE_CLIENT, with welcomeMessage as the
        // default for other clients.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean welcomeScreenShown = mPrefs.getBoolean(welcomeScreenShownPref, false);
        if (!welcomeScreenShown) {
            if (Global.ACTIVE_CLIENT.equals(Global.MCD_SG)) {
                Util.info(getActivity(), MLHelper.get("welcome"), MLHelper.get("welcomeMessageSg"), 0);
            } else if (Global.ACTIVE_CLIENT.equals(Global.MCD_MY)) {
                Util.info(getActivity(), MLHelper.get("welcome"), MLHelper.get("welcomeMessageMY"), 0);
            } else if (Global.ACTIVE_CLIENT.equals(Global.MCD_HK)) {
                Util.info(getActivity(), MLHelper.get("welcome"), MLHelper.get("welcomeMessageHK"), 0);
            } else if (Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)) {
                Util.info(getActivity(), MLHelper.get("welcome"), MLHelper.get("welcomeMessageKRR"), 0);
            } else if (Global.ACTIVE_CLIENT.equals(Global.MCD_MO)) {
                Util.info(getActivity(), MLHelper.get("welcome"), MLHelper.get("welcomeMessageMO"), 0);
            } else {
                Util.info(getActivity(), MLHelper.get("welcome"), MLHelper.get("welcomeMessage"), 0);
            }

            // The flag is written with commit right after the dialog is shown, so the welcome
            // appears only once unless the preferences are cleared.
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putBoolean(welcomeScreenShownPref, true);
            ed.commit();
        }
    }

    /**
     * The source is chosen by whether the local database is ready: SiteDocument entries from
     * CBQuery, or SiteSummary entries from SiteLists.
     */
    protected List<Object> getSites() {
        List<Object> sites = new ArrayList<>();
        if (Util.isCBReady(getActivity())) {
            sites.addAll(getSitesDocument());
        } else {
            sites.addAll(getSitesSummary());
        }
        return sites;
    }

    protected List<SiteDocument> getSitesDocument() {
        return CBQuery.getNearbySites(getActivity());
    }

    protected List<SiteSummary> getSitesSummary() {
        return SiteLists.getNearbySitesAndCache(getActivity());
    }

    /**
     * Favourites are loaded only when the local database is not ready; otherwise this returns an
     * empty list.
     */
    protected List<Object> getFavouriteSites() {
        List<Object> sites = new ArrayList<>();
        if (!Util.isCBReady(getActivity())) {
            sites.addAll(getFavouriteSitesSummary());
        }
        return sites;
    }

    protected List<SiteSummary> getFavouriteSitesSummary() {
        // Looks up summaries for the ids held in Global.favouriteSites.
        return WSHelper.getSiteSummaryByIdArray(Global.favouriteSites);
    }

    /**
     * Marks the activity as needing an update only when a location fix exists and the fragment is
     * attached; the invitation-code flag is cleared in every case.
     */
    protected void petronasVersion() {
        if (location != null) {
            if (getActivity() != null) {
                ActivityState.setNeedsUpdate(getActivity(), true);
            }
        }
        Global.invitationCodeEntered = false;
    }

    /**
     * Writes the site count into the header, for example the favouritestores text plus ": 3" for
     * three favourites, or the numberofstores text plus " 3" for the nearby list.
     */
    protected void refreshLabelStoreCount() {

        if (Global.selectedMenu.equals("FAVOURITE")) {
            mHeaderText.setText(MLHelper.get("favouritestores") + ": " + sites.size());
        } else {
            mHeaderText.setText(MLHelper.get("numberofstores") + " " + sites.size());
        }

        // For this client the host must be MainActivity, because of the cast, so it can update its
        // action-bar counter.
        if (Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)) {
            ((MainActivity) getActivity()).updateNumOfItemsInActionBarCustomView(sites.size());
        }


    }


    /**
     * Pull-to-refresh reload. The background step only waits, and all data loading happens in
     * onPostExecute on the UI thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // Waits 3 seconds so the refresh spinner stays visible; an interrupt just ends the
                // wait early.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {

            // Uses the same source rules as startSearchSites, but does not check for a location
            // fix and does not change Global.selectedVersion or the needs-update flags.
            if (Global.selectedMenu.equals("FAVOURITE")) {
                sites = getFavouriteSites();
            } else {
                sites = new ArrayList<Object>();
                if (!Global.CAMP_TYPE.equals("FIELD_AGENT") || Global.isFieldAgent()) {
                    sites.addAll(getSites());
                }
            }

            // The list is rebuilt here and again inside postInit; errors from this first rebuild
            // are ignored.
            try {
                initUiElements();
            } catch (Exception e) {
                //Ignore error
            }
            postInit();
            refreshLabelStoreCount();

            // Stop the refresh indicator once the list has been refreshed.
            swipeRefreshLayout.setRefreshing(false);

            super.onPostExecute(result);
        }
    }

    /**
     * Swipe actions are allowed only for left swipes, and only when Global.ACTIVE_CLIENT is
     * Global.MCD_JP.
     */
    @Override
    public boolean hasActions(int position, SwipeDirection direction) {
        if (direction.isLeft() && Global.ACTIVE_CLIENT.equals(Global.MCD_JP))
            return true;
        return false;
    }

    /**
     * The existing comment matches the code: both the normal and far left directions dismiss the
     * row.
     */
    @Override
    public boolean shouldDismiss(int position, SwipeDirection direction) {
        // Only dismiss the cell when swiping to the left
        return direction == SwipeDirection.DIRECTION_NORMAL_LEFT || direction == SwipeDirection.DIRECTION_FAR_LEFT;
    }

    /**
     * Normal and far left swipes are handled the same way. In favourites the site is deleted from
     * storage, removed from sites and the list is rebuilt. In the nearby list the site is only
     * added to favourites and stays on screen.
     */
    @Override
    public void onSwipe(int[] positionList, SwipeDirection[] directionList) {
        for (int i = 0; i < positionList.length; i++) {
            SwipeDirection direction = directionList[i];
            int position = positionList[i];
            // Positions index into sites because the adapter is refilled from sites in the same
            // order. An entry is a SiteSummary, or a SiteDocument once the local database is ready.
            Object site = sites.get(position);
            switch (direction) {
                case DIRECTION_FAR_LEFT:
                    if (Global.selectedMenu.equals("FAVOURITE")) {
                        Util.deleteFavouriteSite(context, site);
                        // Removes the first entry equal to the swiped site, so the initUiElements
                        // call below refills the adapter without it.
                        sites.remove(site);
                        try {
                            initUiElements();
                        } catch (Exception e) {
                            Log.e("NearbySites (onSwipe)", "" + e.getMessage());
                        }
                    } else {
                        Util.addFavouriteSite(context, site);
                    }
                    break;
                case DIRECTION_NORMAL_LEFT:
                    if (Global.selectedMenu.equals("FAVOURITE")) {
                        Util.deleteFavouriteSite(context, site);
                        sites.remove(site);
                        try {
                            initUiElements();
                        } catch (Exception e) {
                            Log.e("NearbySites (onSwipe)", "" + e.getMessage());
                        }
                    } else {
                        Util.addFavouriteSite(context, site);
                    }
                    break;
            }
            // Called once for each swiped position so the swipe wrapper redraws after every
            // change.
            mSwipeAdapter.notifyDataSetChanged();
        }
    }
}
