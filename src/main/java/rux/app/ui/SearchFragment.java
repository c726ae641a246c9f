/*
 * Runs site search for the signed-in user and turns a chosen site into a new survey or a campaign
 * picker. When the fragment starts while its stale flag is set, preLoadSites fetches a first list
 * in the background, but only for field-agent or promo users. The search button runs a background
 * query through getSitesWithParameter, which uses CBQuery when Util.isCBReady is true and WSHelper
 * otherwise, and shows the result through SiteSearchAdapter wrapped in a SwipeActionAdapter.
 * Tapping a row runs onItemClickContinue in a background task, which loads the site's campaigns
 * and either checks rules and opens QnrActivity or opens CampaignsActivity. mSiteList and
 * mFilteredSiteList are shared between these tasks and the adapter, and the Global fields carry
 * the selection to the next screens.
 */
package rux.app.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.wdullaer.swipeactionadapter.SwipeActionAdapter;
import com.wdullaer.swipeactionadapter.SwipeDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rux.app.CampaignsActivity;
import rux.app.QnrActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.utils.StringUtils;
import rux.bom.ActivityState;
import rux.bom.CampaignObject;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.RuleResponse;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.CBQuery;
import rux.ws.WSHelper;

/**
 * Fragment that is its own listener for the search button, for row taps and for the swipe
 * adapter's left-swipe actions.
 */
public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, SwipeActionAdapter.SwipeActionListener {

    /**
     * Default shared preferences, assigned in onActivityCreated.
     */
    SharedPreferences mPrefs;

    private EditText mSearchView;
    private ImageButton mSearchButton;
    private ListView mResultListView;
    private TextView mBackgroundText;
    /**
     * Row adapter over mFilteredSiteList; onItemClickContinue reads the tapped site from it by
     * position.
     */
    private SiteSearchAdapter mAdapter;
    /**
     * Copy of mSiteList that backs the adapter; onSwipe indexes it with the swiped row positions.
     */
    private List<Object> mFilteredSiteList;
    /**
     * Application context kept in a static field by onCreateView and used by onSwipe to save
     * favourites.
     */
    static Context context;

    /**
     * Last fetched list. The background work in preLoadSites and searchSite writes it, and
     * onSearchButtonClick replaces it with a copy on the UI thread.
     */
    private List<Object> mSiteList;
    /**
     * Swipe wrapper around mAdapter, built only after a search; the preloaded list is shown
     * without it, so its rows cannot be swiped.
     */
    protected SwipeActionAdapter mSwipeAdapter;

    HashMap<Object, Bitmap> imageList;
    int resImageID;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Connection state found by the last search task's doInBackground; it starts as true.
     */
    boolean isConnected = true;

    @Override
    public void onClick(View v) {
        // Only the search button is handled here; clicks from any other view are ignored.
        if (v.getId() == R.id.search_button) {
            onSearchButtonClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Puts the list back to full opacity, since the item-click task drops it to 0.1 while it
        // runs.
        mResultListView.setAlpha(1.0f);
        this.hideLoading();
        // This loads only when the stale flag is set, which onActivityCreated does, so the first
        // start after creation always fetches.
        preLoadSites();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored before any list is built so that onSwipe has a context even after the activity
        // changes.
        context = getActivity().getApplicationContext();

        View v = inflater.inflate(R.layout.fragment_search, container, false);
        setBackGround(v);

        // ButterKnife binds the fragment first; the views below are still looked up by id.
        ButterKnife.bind(this, v);
        mResultListView = v.findViewById(R.id.search_results);
        mResultListView.setOnItemClickListener(this);
        mSearchView = v.findViewById(R.id.search_field);
        mSearchView.setHint(MLHelper.get("putSearchWord"));

        // Get the static elements
        mSearchButton = v.findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);

        // getActionBar can return null; the resulting exception from show is swallowed so the view
        // is still returned.
        try {
            ActionBar actionBar = getActivity().getActionBar();

            actionBar.show();
        } catch (Exception e) {

        }

        // The keyboard is hidden only when some view has focus; all three window tokens are tried.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }

        UserFactory.setClientSettings(null, v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        imageList = new HashMap<Object, Bitmap>();

        // Runs before onStart, so marking the screen stale here makes the following preLoadSites
        // fetch a list.
        ActivityState.setNeedsUpdate(getActivity(), true);
        Global.sendFAScreenOnly(getActivity(), "Search");

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs only while the stale flag is set. The flag is cleared after a load attempt, even when
     * no list was produced. The fetch runs in doInBackground; onPostExecute shows its list.
     */
    protected void preLoadSites() {
        if (ActivityState.needsUpdate(getActivity())) {
            // A Searched has been done not from Home, so, we need to re-search.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    // The list stays hidden behind the spinner until onPostExecute either shows it
                    // or gives up.
                    mResultListView.setVisibility(View.GONE);
                    showLoading();
                }

                @Override
                protected void onPostExecute(Void v) {
                    try {

                        // For users who are neither field agent nor promo, doInBackground leaves
                        // mSiteList as it was; if it was never set it is null, and only the
                        // spinner is hidden.
                        if (mSiteList != null) {
                            mFilteredSiteList = new ArrayList<Object>(mSiteList);
                            // The preloaded list goes straight into the plain adapter, without the
                            // swipe wrapper used after a search.
                            mAdapter = new SiteSearchAdapter(getActivity(), UserFactory.getSearchSiteListLayout(getActivity()),
                                    mFilteredSiteList);
                            mResultListView.setAdapter(mAdapter);
                            mResultListView.setVisibility(View.VISIBLE);
                            hideLoading();
                        } else {
                            hideLoading();
                        }

                        ActivityState.setNeedsUpdate(getActivity(), false);
                    } catch (Exception e) {
                        hideLoading();
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    if (Global.isFieldAgent() || Global.isPromo()) {
                        mSiteList = getSitesWithParameter("");
                    }
                    return null;
                }

            };

            task.execute();
        }
    }

    /**
     * Called from the item-click task's doInBackground. It builds a QnrDataDetails from the
     * campaign id, the device user's valid lcid, the site, the user id, info and the IP address,
     * and asks WSHelper to create the survey. The caller passes its offline flag as starting.
     */
    protected void createNewSurveyContinue(Object campaign, String info, long siteId, boolean starting) {

        // The device user is set up first because its lcid is read a few lines below.
        if (Global.deviceUser == null) {
            WSHelper.initDeviceUser(getActivity());
        }

        // The campaign id is kept globally for the survey screen as well as being placed in the
        // data.
        Global.campId = CampaignObject.getId(campaign);
        long lcid = DeviceUserObject.getValidLcid(Common.getDeviceUser(getActivity()));

        String ipAdress = Util.getIpAddress();

        QnrDataDetails data = new QnrDataDetails(CampaignObject.getId(campaign),//
                lcid, //
                siteId, //
                WSHelper.userId, info,//
                ipAdress);

        data = WSHelper.createNewSurvey(getActivity(), data, starting);

        // On a null result nothing is started and no message is shown; the spinner is cleared by
        // the calling task.
        if (data != null) {
            Global.pendingSurvey.setQnrData(data);
            // QnrActivity is marked stale before it is started so that it reloads with the pending
            // survey data.
            ActivityState.setNeedsUpdate(QnrActivity.class, true);
            Util.safeStartActivity(getActivity(), QnrActivity.class);
        }
    }

    /**
     * Builds a new list on each call, so callers can keep or copy it freely. The same parameter
     * and orgId go to whichever source is used.
     */
    protected List<Object> getSitesWithParameter(String parameter) {
        List<Object> sites = new ArrayList<Object>();

        String orgId = null;

        // Field agents filter by their shopper type, and promo users get a null orgId. For other
        // users orgId is selectedVersion only when the ACTIVE_CLIENT check passes and stays null
        // otherwise.
        if (Global.isFieldAgent()) {
            orgId = Global.shopper.getShopperType();
        } else if (!Global.isPromo()) {
            if (Global.ACTIVE_CLIENT != "")
                orgId = Global.selectedVersion;
        }

        // When Util.isCBReady is true the query goes to CBQuery; otherwise it goes to WSHelper by
        // org id.
        if (Util.isCBReady(getActivity()))
            sites.addAll(CBQuery.searchSitesWithParameter(getActivity(), parameter, orgId));
        else
            sites.addAll(WSHelper.getSiteSummaryByOrgId(getActivity(), orgId, parameter));

        return sites;
    }

    /**
     * Called from the search task's background thread. The keyword must be non-null, since trim
     * runs first; the button passes the field's text, which is never null.
     */
    public List<Object> searchSite(String searchKeyword) {

        searchKeyword = searchKeyword.trim();
        searchKeyword = Util.stringFullWidthToHalfWidth(searchKeyword);

        // A query runs unless CAMP_TYPE is "FIELD_AGENT" and the user is not a field agent. In
        // that case nothing is fetched and the previous mSiteList, possibly null, is returned
        // unchanged.
        if ((Global.CAMP_TYPE.equals("FIELD_AGENT") && Global.isFieldAgent()) || !Global.CAMP_TYPE.equals("FIELD_AGENT")) {

            // Find all sites that match the input search criteria
            mSiteList = getSitesWithParameter(searchKeyword);

        }

        return mSiteList;

    }

    protected void onSearchButtonClick() {
        AsyncTask<Void, Void, List<Object>> task = new AsyncTask<Void, Void, List<Object>>() {

            @Override
            protected List<Object> doInBackground(Void... v) {

                // Connection is checked on each search, and the result is stored in isConnected
                // for the branch below.
                if (WSHelper.isNotConnected(getActivity(), Global.USE_CB)) {
                    isConnected = false;
                } else {
                    isConnected = true;
                }

                // A search runs when CB_READY is set or the device is connected. When neither
                // holds, null is returned, and onPostExecute treats that as having no connection.
                if (Global.CB_READY || (!Global.CB_READY && isConnected)) {
                    return searchSite(mSearchView.getText().toString());
                } else if (!Global.CB_READY && !isConnected) {
                    return null;
                } else {
                    return new ArrayList<Object>();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
                mResultListView.setVisibility(View.GONE);
            }

            @Override
            protected void onPostExecute(List<Object> result) {
                super.onPostExecute(result);
                // The screen was left while the search ran.
                if (getActivity() == null)
                    return;
                // A null result still becomes an empty list so that the adapter always has data;
                // the null case is only told apart later through result.
                if (result != null) {

                    // mSiteList and mFilteredSiteList are separate copies, so changes to the
                    // adapter's list do not reach mSiteList.
                    mSiteList = new ArrayList<Object>(result);
                    mFilteredSiteList = new ArrayList<Object>(mSiteList);
                } else {

                    mSiteList = new ArrayList<Object>();
                    mFilteredSiteList = new ArrayList<Object>(mSiteList);
                }

                //defines here the listView to place all icons with his respective background

                mAdapter = new SiteSearchAdapter(getActivity(), UserFactory.getSearchSiteListLayout(getActivity()),
                        mFilteredSiteList);

                mSwipeAdapter = new SwipeActionAdapter(mAdapter);
                mSwipeAdapter.setListView(mResultListView);

                // Only the layout shown behind a left-swiped row depends on the selected menu;
                // onSwipe handles both menus the same way.
                if (Global.selectedMenu.equals("FAVOURITE")) {
                    mSwipeAdapter.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.row_bg_left_delete)
                            .addBackground(SwipeDirection.DIRECTION_FAR_LEFT, R.layout.row_bg_left_delete);
                } else {
                    mSwipeAdapter.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.row_bg_left_favourite)
                            .addBackground(SwipeDirection.DIRECTION_FAR_LEFT, R.layout.row_bg_left_favourite);
                }
                // The fragment decides through hasActions and shouldDismiss which swipes take
                // effect.
                mSwipeAdapter.setSwipeActionListener(SearchFragment.this);

                mResultListView.setAdapter(mSwipeAdapter);

                mAdapter.notifyDataSetChanged();
                hideLoading();
                mResultListView.setVisibility(View.VISIBLE);

                /* Si el resultado es nulo */
                if (result == null) {
                    // Both the null and the empty case log the search keyword through
                    // Util.logLocationError. Only the null case then shows the no-connection
                    // alert, with the code "#33".
                    Util.logLocationError(getActivity(), false, mSearchView.getText().toString());
                    Util.alertNoConnectionNoConnectionCheck(getActivity(), "#33");

                }
                /* Si el resultado esta vacio */
                else if (mSiteList.isEmpty()) {
                    Util.logLocationError(getActivity(), false, mSearchView.getText().toString());

                    // For an empty result an information dialog shows the noSitesFound text; its
                    // OK button only closes it.
                    AlertDialog.Builder noSitesAlert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                    noSitesAlert.setTitle(MLHelper.get("information"));
                    noSitesAlert.setMessage(MLHelper.get("noSitesFound"));
                    noSitesAlert.setIcon(R.drawable.ic_dialog_info);
                    noSitesAlert.setPositiveButton(MLHelper.get("ok"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    noSitesAlert.show();

                }

            }

        };

        task.execute();
    }

    /**
     * When a transition message is set and there are no sites, the background text gets the
     * transitionMsg text. In every other case the text is hidden.
     */
    protected void showBackgroundMsg() {
        if (!UserFactory.getTransitionMsg().isEmpty()) {

            if (mSiteList == null || mSiteList.isEmpty()) {
                mBackgroundText.setText(MLHelper.get("transitionMsg"));
            } else {
                mBackgroundText.setVisibility(View.GONE);
            }
        } else {
            mBackgroundText.setVisibility(View.GONE);
        }
    }

    /**
     * The click arguments are copied into fields because the background task reads them later,
     * when doInBackground runs.
     */
    AdapterView<?> selAdapter;
    View selView;
    int selPosition;
    long selId;

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {

        selAdapter = adapter;
        selView = view;
        selPosition = pos;
        selId = id;

        // The keyboard is hidden only when a view has focus, so that getCurrentFocus is not null.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                // The list is dimmed to 0.1 while the task runs, and onPostExecute restores it to
                // full.
                mResultListView.setAlpha(0.1f);
                showLoading();

            }

            @Override
            protected void onPostExecute(Void v) {
                hideLoading();
                mResultListView.setAlpha(1.0f);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The network calls inside onItemClickContinue run here, off the UI thread.
                onItemClickContinue(selAdapter, selView, selPosition, selId);
                return null;
            }

        };

        task.execute();
    }

    /**
     * Runs on the item-click task's background thread. It uses the offline state from
     * WSHelper.isNotConnected both for the rule check and as the starting flag for
     * createNewSurveyContinue.
     */
    public void onItemClickContinue(AdapterView<?> adapter, View view, int pos, long id) {

        // Guarda el Sitio Seleccionado
        Object site = mAdapter.getItem(pos);
        // The chosen site is kept in Global so that the next screens can read it.
        Global.siteObject = site;
        Global.siteCampaigns = null; // Por seguridad se limpia el array de campaigna activas
        String siteName = "";

        long siteId = SiteObject.getSiteId(site);

        Bundle select_site = new Bundle();
        siteName = SiteObject.getSiteName(site);
        select_site.putString("site_name", siteName);

        // A page view is tracked with the site name under the "site_name" key.
        Global.salesforceTrackPageView(getActivity(), "search", "site_selected", select_site);

        // Connection state is checked once and reused below
        boolean isNotConnectedValue = WSHelper.isNotConnected(getActivity().getApplicationContext());

        List<Object> sitecampaigns;
        // Si ya se habia cargado el array de campaigns hacer referencia a dicho
        // array
        if (SiteObject.getSiteCampaigns(site) != null) {
            // A copy of the site's cached campaigns is taken, so that Global.siteCampaigns below
            // never shares the site's own list.
            sitecampaigns = new ArrayList<Object>(SiteObject.getSiteCampaigns(site));
        }
        // Si no estaba cargado se cargan todas las campañas asociadas al sitio y
        // se almacenan
        else {
            sitecampaigns = WSHelper.getSiteCampaigns(getActivity(), siteId);
        }

        // With exactly one campaign the survey rules are checked first. With more than one, the
        // list goes to CampaignsActivity. With none, nothing happens and the spinner just clears.
        if (sitecampaigns.size() == 1) {
            RuleResponse response = WSHelper.checkSurveyRules(getActivity(), siteId, sitecampaigns.get(0), isNotConnectedValue);
            // A survey is created only when there is no rule response or both its texts are empty.
            // For example, static text "A" with empty dynamic text shows an alert reading "A"
            // followed by a newline.
            if (response == null || (response.getDynamicText().length() == 0 && response.getStaticText().length() == 0)) {
                createNewSurveyContinue(sitecampaigns.get(0), null, siteId, isNotConnectedValue);
            } else {

                Util.alert(getActivity(), MLHelper.get("rrError"),//
                        (response.getStaticText() + "\n" + response.getDynamicText()), 0);
            }
        } else if (sitecampaigns.size() > 1) {

            // Carga todas las campañas disponibles
            Global.siteCampaigns = sitecampaigns;
            Util.safeStartActivity(getActivity(), CampaignsActivity.class);
        }
    }

    /**
     * The keyboard is hidden for both the focused view and the search field before the fragment
     * pauses.
     */
    @Override
    public void onPause() {

        InputMethodManager inputManager;

        if (getActivity().getCurrentFocus() != null) {
            inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

            if (mSearchView != null) {
                inputManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
        }

        super.onPause();
    }

    /**
     * Holds one row's views so that recycled rows skip the id lookups.
     */
    class SiteHolder {
        ImageView icon;
        TextView name;
        TextView distance;
        TextView address;
        TextView assignmentNumber;
        TextView city;
    }

    /**
     * Adapter that draws each site row and reuses row views through SiteHolder tags.
     */
    private class SiteSearchAdapter extends ArrayAdapter<Object> {

        private LayoutInflater mInflater;
        private int mResourceId;
        /**
         * Points at the holder of the row being bound; clearSiteInfoPanel writes through it, so it
         * must be set before that call.
         */
        private SiteHolder holder;

        public SiteSearchAdapter(Context context, int resource, List<Object> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
            mResourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A new row is inflated from the layout id given by UserFactory, and its holder is
                // stored as the view's tag.
                convertView = mInflater.inflate(mResourceId, null);

                holder = new SiteHolder();

                holder.icon = convertView.findViewById(R.id.site_icon);
                holder.name = convertView.findViewById(R.id.site_name);
                holder.distance = convertView.findViewById(R.id.site_distance);
                holder.address = convertView.findViewById(R.id.site_address);
                holder.assignmentNumber = convertView.findViewById(R.id.site_assignment);

                convertView.setTag(holder);

            } else {
                // A recycled row takes its holder back from the tag and clears the old name,
                // distance and address before they are set again.
                holder = (SiteHolder) convertView.getTag();
                clearSiteInfoPanel();
            }

            // Site icon
            Object site = getItem(position);
            // The logo is fetched by the site's org id each time a row is bound.
            Bitmap logoPhoto = WSHelper.getOrgLogo(getActivity(), SiteObject.getOrgId(site));

            holder.icon.setImageBitmap(logoPhoto);

            holder.name.setText(SiteObject.getSiteName(site));
            holder.distance.setText(StringUtils.getVerboseDistance(SiteObject.getDistance(site)));
            holder.address.setText(Util.formatDisplayAddress(site));
            // The formatted address is written back to the site object after being shown.
            SiteObject.setDisplayAddress(site, holder.address.getText().toString());
            // Text colours are set on every bind, so recycled rows always get the list colour.
            holder.distance.setTextColor(getResources().getColor(R.color.site_list_text));
            holder.name.setTextColor(getResources().getColor(R.color.site_list_text));
            holder.address.setTextColor(getResources().getColor(R.color.site_list_text));
            return convertView;
        }

        public void clearSiteInfoPanel() {
            holder.name.setText("");
            holder.distance.setText("");
            holder.address.setText("");
        }

    }

    @Override
    public boolean hasActions(int position, SwipeDirection direction) {
        // Rows can be swiped only to the left, and only when ACTIVE_CLIENT equals Global.MCD_JP;
        // other clients get no swipe actions.
        return direction.isLeft() && Global.ACTIVE_CLIENT.equals(Global.MCD_JP);
    }

    @Override
    public boolean shouldDismiss(int position, SwipeDirection direction) {
        // Only dismiss an item when swiping left
        return direction == SwipeDirection.DIRECTION_NORMAL_LEFT || direction == SwipeDirection.DIRECTION_FAR_LEFT;
    }

    @Override
    public void onSwipe(int[] positionList, SwipeDirection[] directionList) {
        // Positions and directions are paired by index, and the adapter is refreshed after each
        // swiped row.
        for (int i = 0; i < positionList.length; i++) {
            SwipeDirection direction = directionList[i];
            final int position = positionList[i];
            // Each item is cast to SiteSummary, so a list item of another type would throw
            // ClassCastException here.
            SiteSummary site = (SiteSummary) mFilteredSiteList.get(position);
            switch (direction) {
                case DIRECTION_FAR_LEFT:
                    // Normal and far left swipes both save the site as a favourite through the
                    // static context, while right swipes do nothing.
                    Util.addFavouriteSite(context, site);
                    break;
                case DIRECTION_FAR_RIGHT:

                    break;
                case DIRECTION_NORMAL_LEFT:
                    Util.addFavouriteSite(context, site);
                    break;
                case DIRECTION_NORMAL_RIGHT:
                    break;
            }
            mSwipeAdapter.notifyDataSetChanged();
        }

    }


}
