/*
 * Shows nearby or favourite sites in a RecyclerView with expandable, swipeable rows, with an
 * auto-scrolling banner slider above it. onResume calls loadData. When a shopper exists, loadData
 * first checks the login with CheckLoginStatusTask, and finishCheckLoginStatus then asks the
 * presenter for sites. Otherwise loadData asks the presenter directly. The presenter returns
 * results through showSiteSummaries, which collects the distinct campaign ids, requests banners
 * for them unless hideBanner is set, and rebuilds the adapter. The options menu switches between
 * the nearby list, favourites, search and the map, keeping isFavoriteScreen and hideBanner in step
 * with what is shown.
 */
package rux.app.ui.nearby.views;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rux.app.R;
import rux.app.ui.nearby.SiteRecyclerViewAdapter;
import rux.bom.Banner;
import rux.bom.SiteCampaign;
import rux.bom.SiteSummary;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.BannerSliderAdapter;
import rux.widget.WrapContentLinearLayoutManager;
import rux.ws.task.CheckLoginStatusTask;
import rux.ws.task.RetrieveBannerTask;

/**
 * A fragment representing a list of Items.
 */
public class SiteFragment extends BaseSiteFragment implements RetrieveBannerTask.OnFinishRetrieveBannerListener, CheckLoginStatusTask.OnCheckLoginFinishListener {
    /**
     * Key under which newInstance stores the column count in the fragment's arguments bundle.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Page the banner auto-scroll moves to next; the page listener sets it and the timer runnable
     * advances it. It is static, so every instance of this fragment shares it.
     */
    private static int currentPage;
    /**
     * Backing list given to each new SiteRecyclerViewAdapter; showSiteSummaries refills this same
     * list object in place.
     */
    private List<Object> mSites = new ArrayList<>();

    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.bannerPullView)
    ImageView bannerPullView;
    @BindView(R.id.bannerViewPager)
    ViewPager bannerViewPager;

    /**
     * Null until the first setAdapter call; setAdapter releases it and replaces it on every call.
     */
    private RecyclerViewExpandableItemManager expMgr;
    private RecyclerViewSwipeManager swipeManager;
    private Menu mMenu;
    /**
     * True while the favourites list is shown; it decides which list loadData and
     * finishCheckLoginStatus request and which menu items onCreateOptionsMenu shows.
     */
    private boolean isFavoriteScreen;
    /**
     * Distinct campaign ids of the latest sites, sent with the banner request in loadBanner.
     */
    private ArrayList<Long> mCamps = new ArrayList<>();

    private BannerSliderAdapter bannerSliderAdapter;

    /**
     * Cleared by a submitted text search so that onResume does not reload the nearby list over the
     * search results.
     */
    private boolean needsUpdate = true;
    private String TAG = "SiteFragment";
    /**
     * Banner images in pager order, including the wrap-around copies at both ends.
     */
    private ArrayList<Bitmap> bannersData = new ArrayList<>();
    /**
     * Drives the banner auto-scroll. A java.util.Timer cannot be rescheduled once cancelled, so
     * animateBanner creates a new one each time and pauseBanner cancels the current one.
     */
    private Timer swipeTimer = new Timer();
    /**
     * True once banners have loaded and false after a failure; it controls banner visibility in
     * the success callback's finally block.
     */
    private Boolean bannerExist=false;
    protected CustomMapFragment mMapFragment = new CustomMapFragment();
    /**
     * Set while favourites are shown, so that showSiteSummaries skips the banner request.
     */
    boolean hideBanner=false;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SiteFragment() {
    }

    @SuppressWarnings("unused")
    public static SiteFragment newInstance(int columnCount) {
        // Packs the column count into the arguments bundle so the value survives re-creation by
        // the fragment manager through the empty constructor.
        SiteFragment fragment = new SiteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if no search has replaced the list, and either the list has loaded before
        // or the app was opened from a deep link. loadData sets siteListLoadedFirstTime and clears
        // isDeeplinkInstance.
        if (needsUpdate && (Util.siteListLoadedFirstTime || Util.isDeeplinkInstance)){
            loadData();
        }
        // Collapses every group, so the list returns closed after the user leaves and comes back.
        if (expMgr != null) {
            expMgr.collapseAll();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_site_list, container, false);
        ButterKnife.bind(this, view);

        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(requireContext()));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a signed-in shopper, the login is rechecked first with swipeRefresh true,
                // so finishCheckLoginStatus reloads the nearby list with the refresh flag. With no
                // shopper, the list reloads directly.
                if (Global.shopper!=null) {
                    new CheckLoginStatusTask()
                            .withShopperIDAndDeviceID(Global.shopper.getShopperCode(), Util.getDeviceId(getContext()))
                            .withSwipeRefresh(true)
                            .requestedByActivity(getActivity())
                            .callbackTo(SiteFragment.this, CheckLoginStatusTask.class)
                            .executeWithConnectivityCheckingAgainstURL("http://app.service.example");
                }else {
                    mPresenter.onRetrieveNearbySite(Global.custVersion,"", true);
                }
            }
        });

        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Lets the auto-scroll continue from the page the user swiped to, rather than from
                // where the timer left off.
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Wrap around: the first and last pages are copies used for endless scrolling
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int curPos = bannerViewPager.getCurrentItem();
                    int lastPos = bannerSliderAdapter.getCount() - 1;
                    // Example with three banners: the pages are [C,A,B,C,A], so lastPos is 4.
                    // Resting on page 0 jumps to page 3 (the real C), and resting on page 4 jumps
                    // to page 1 (the real A). Passing false skips the animation, so the jump is
                    // not seen.
                    if (curPos == 0) {
                        bannerViewPager.setCurrentItem(lastPos - 1, false);
                    } else if (curPos == lastPos) {
                        bannerViewPager.setCurrentItem(1, false);
                    }
                }


            }
        });
        bannerPullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the pull handle grows the pager to banner_view_height and shrinks the
                // handle to zero, both over 1000 ms. Clearing Global.bannerClosed makes later
                // banner loads open the pager at full height.
                Util.heightAnimation(bannerViewPager, bannerViewPager.getResources().getDimensionPixelSize(R.dimen.banner_view_height),1000);
                Util.heightAnimation(bannerPullView,0,1000);
                Global.bannerClosed=false;
            }
        });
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

    @Override
    public void onDestroyView() {
        // The banner auto-scroll posts to this view's pager, so it stops with the view. A new view
        // starts it again when its banners arrive.
        pauseBanner();
        // pauseBanner runs before the view is torn down, so no timer tick posts to a destroyed
        // pager.
        super.onDestroyView();
    }


    @Override
    public void showSiteSummaries(List<SiteSummary> sites) {
        mSites.clear();
        mSites.addAll(sites);

        mCamps.clear();
        // Replaced with the distinct ids of the new sites before loadBanner sends them.
        mCamps = getAllCampaign(sites);

        if (!hideBanner){
            loadBanner();
        }

        // A fresh adapter is built for every result set; notifyDataSetChanged is then called on
        // the outermost wrapped adapter.
        setAdapter();
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSearchQueryTextChange(String searchKey) {
        super.onSearchQueryTextChange(searchKey);
    }

    @Override
    public void onSiteSearchWithText(String searchKey) {
        super.onSearchQueryTextChange(searchKey);
        // Results come back through showSiteSummaries; with needsUpdate false, a later onResume
        // leaves them in place.
        needsUpdate = false;
        mPresenter.checkLocationService(getActivity());
        mPresenter.onSiteSearchWithText(Global.custVersion,searchKey);
    }

    private void setAdapter() {
        // New managers are made for every adapter so that none stays attached to an earlier
        // wrapped adapter; the earlier ones are released first, so their touch listeners leave
        // the RecyclerView.
        if (swipeManager != null) {
            swipeManager.release();
        }
        if (expMgr != null) {
            expMgr.release();
        }
        expMgr = new RecyclerViewExpandableItemManager(null);
        swipeManager = new RecyclerViewSwipeManager();

        // The two layout ids are the row layouts for site rows and campaign rows.
        SiteRecyclerViewAdapter siteRecyclerViewAdapter = new SiteRecyclerViewAdapter(getActivity(), mSites, mPresenter, R.layout.list_item_nearby_site_rv1, R.layout.list_item_campaign_rv1);
        siteRecyclerViewAdapter.setFavoriteScreen(isFavoriteScreen);
        siteRecyclerViewAdapter.setLayoutManager(mRecyclerView.getLayoutManager());
        expMgr.setOnGroupExpandListener(siteRecyclerViewAdapter);
        // The site adapter is wrapped first by the expandable manager and then by the swipe
        // manager. Both managers attach after the wrapped adapter is set on the RecyclerView.
        mRecyclerView.setAdapter(swipeManager.createWrappedAdapter(expMgr.createWrappedAdapter(siteRecyclerViewAdapter)));
        swipeManager.attachRecyclerView(mRecyclerView);
        expMgr.attachRecyclerView(mRecyclerView);
    }

    //Menu begins-------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Kept so the expand and collapse listeners and onOptionsItemSelected can show or hide
        // items later.
        this.mMenu=menu;
        inflater.inflate(R.menu.options_menu, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        final MenuItem item = mMenu.findItem(R.id.searchnavbar);
        final SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                SiteFragment.this.onSiteSearchWithText(query);
                // Returning false leaves the SearchView's default submit handling in place after
                // the search has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;

            }
        });

        MenuItemCompat.setOnActionExpandListener(item,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Closing the search brings back the nearby list, pull-to-refresh and the
                        // map item. The favourites item returns only when Global.ACTIVE_CLIENT
                        // equals Global.MCD_JP.
                        mPresenter.onRetrieveNearbySite(Global.custVersion,"",false);
                        mSwipeRefreshLayout.setEnabled(true);
                        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP)) {
                            mMenu.findItem(R.id.favourite).setVisible(true);
                        }
                        mMenu.findItem(R.id.mapnavbar).setVisible(true);
                        return true;  // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // While searching, pull-to-refresh is off and the map and favourites items
                        // are hidden, so only search results are shown.
                        mSwipeRefreshLayout.setEnabled(false);
                        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP)) {
                            mMenu.findItem(R.id.favourite).setVisible(false);
                        }
                        mMenu.findItem(R.id.mapnavbar).setVisible(false);
                        return true; // Return true to expand action view
                    }
                });


        // If the menu is rebuilt while favourites are shown, it keeps the favourites layout with
        // only the back-to-list item visible.
        if (isFavoriteScreen) {
            mMenu.findItem(R.id.list_nav_bar).setVisible(true);
            mMenu.findItem(R.id.mapnavbar).setVisible(false);
            mMenu.findItem(R.id.searchnavbar).setVisible(false);
            mMenu.findItem(R.id.favourite).setVisible(false);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.mapnavbar){
            // Hands the switch to the map view to the presenter, along with the map fragment and
            // the slide animations.
            mPresenter.onOptionItemSelected(item,SiteFragment.this,mMapFragment, R.anim.slide_out_left,R.anim.slide_in_right);
        }

        if (item.getItemId() == R.id.favourite){
            isFavoriteScreen = true;
            mPresenter.onRetrieveFavoriteSites();
            mMenu.findItem(R.id.list_nav_bar).setVisible(true);
            mMenu.findItem(R.id.mapnavbar).setVisible(false);
            mMenu.findItem(R.id.searchnavbar).setVisible(false);

            // Collapsing fires onMenuItemActionCollapse, which requests the nearby list and
            // re-enables refresh. The lines after this block then hide this item and disable
            // refresh again.
            if(mMenu.findItem(R.id.searchnavbar).isActionViewExpanded()){

                mMenu.findItem(R.id.searchnavbar).collapseActionView();
            }
            item.setVisible(false);
            mSwipeRefreshLayout.setEnabled(false);
            bannerPullView.setVisibility(View.GONE);
            bannerViewPager.setVisibility(View.GONE);
            // Makes later showSiteSummaries calls skip the banner request while favourites are
            // shown.
            hideBanner=true;
        }

        if (item.getItemId() == R.id.list_nav_bar){

             isFavoriteScreen = false;
            mPresenter.onRetrieveNearbySite(Global.custVersion,"",false);
            if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP)) {
                mMenu.findItem(R.id.favourite).setVisible(true);
            }
            mMenu.findItem(R.id.mapnavbar).setVisible(true);
            mMenu.findItem(R.id.searchnavbar).setVisible(true);
            item.setVisible(false);
            mSwipeRefreshLayout.setEnabled(true);
            // Lets the next showSiteSummaries request banners again. That load's success callback
            // makes the banner views visible.
            hideBanner=false;
        }

        return super.onOptionsItemSelected(item);
    }
    //Menu ends--------

    public ArrayList<Long> getAllCampaign(List<SiteSummary> sites) {

        // Removes duplicates with contains and keeps first-seen order. Example: sites with
        // campaigns [5,7] and [7,9] give [5,7,9].
        ArrayList<Long> campIds = new ArrayList<>();
        campIds.clear();
        for (SiteSummary s : sites) {
            List<SiteCampaign> camps = s.getSiteCampaigns();
            for (SiteCampaign sc : camps) {

                if (!campIds.contains(sc.getCampId()))
                    campIds.add(sc.getCampId());
            }

        }
        return campIds;
    }



    private void loadBanner() {
        if (bannerExist) {
            // The pager stays disabled while the request runs; the finally block of
            // onSuccessfullyRetrievedBanners enables it again.
            bannerViewPager.setEnabled(false);
        }
        RetrieveBannerTask.retrieveBannersWith()
                .requestedByActivity(getActivity(), mCamps)
                .callbackTo(this, RetrieveBannerTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://app.service.example");
    }

    public void animateBanner(final Runnable runnable) {

        // Created on the calling thread, so the Timer's background thread posts each page change
        // back to that thread's looper.
        final Handler handler = new Handler();
        swipeTimer = new Timer();
        // A delay of 0 and a period of 2000 ms: the first tick runs at once, then one tick every
        // two seconds.
        swipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(runnable);
            }
        }, 0, 2000);

    }

    public void pauseBanner() {
        swipeTimer.cancel();
    }

    @Override
    public void onFailingToRetrieveBanners() {
        // On failure both banner views collapse to zero height, taking no space above the list.
        Util.heightAdjust(this.bannerViewPager, 0);
        Util.heightAdjust(this.bannerPullView, 0);
        bannerExist = false;
    }

    @Override
    public void onSuccessfullyRetrievedBanners(List<Banner> banners) {

        try {
            // Reads the shared Global.gBanners list rather than the banners argument.
            if (Global.gBanners != null && Global.gBanners.size() > 0) {
                if (getActivity() != null)
                    bannersData.clear();

                // Pad both ends with copies so the slider can wrap around endlessly
                if (Global.gBanners.size() > 1) {
                    // Pads the list in place. [A,B,C] becomes [A,B,C,A], then get(size-2) is the
                    // original last item C, giving [C,A,B,C,A]. A single banner is not padded.
                    Global.gBanners.add(Global.gBanners.get(0));
                    Global.gBanners.add(0, Global.gBanners.get(Global.gBanners.size() - 2));
                }
                for (Banner banner : Global.gBanners) {
                    bannersData.add(banner.getAttachmentData());
                }
                bannerExist = true;


                bannerSliderAdapter = new BannerSliderAdapter(getContext(), bannersData, bannerViewPager, bannerPullView);
                bannerViewPager.setAdapter(bannerSliderAdapter);
                // Starts on page 1, the first real banner, because page 0 is the wrap-around copy.
                bannerViewPager.setCurrentItem(1);

                final Runnable update = new Runnable() {
                    public void run() {
                        // Each tick shows currentPage, then increments it, and resets it to 0 once
                        // it reaches the page count. Reaching either end copy also triggers the
                        // jump in onPageScrollStateChanged, which resets currentPage through
                        // onPageSelected.
                        if (currentPage == bannersData.size()) {
                            currentPage = 0;
                        }
                        bannerViewPager.setCurrentItem(currentPage++, true);
                    }
                };

                if (swipeTimer != null) {
                    // Stops any running auto-scroll before a new one starts, so only one timer
                    // moves the pager.
                    pauseBanner();
                }
                if (bannersData.size() > 0)
                    animateBanner(update);
            } else {
                bannerExist = false;
                // An empty or missing banner list shows the no-connection alert with its code.
                Util.alertNoConnection(getActivity(), "#34");

            }
        } catch (Exception e) {

            // Errors are reported as an analytics event and not rethrown, and the finally block
            // still sets the banner views' visibility.
            Global.sendFAScreenAsEvent(getActivity(), "BannerLoadingError", "SiteFragment.onPostExecute", "loadData", e.getMessage());

        } finally {

            // With banners loaded outside favourites, the pager is either open at full height or
            // collapsed to the pull handle, depending on Global.bannerClosed. With no banners,
            // both views are hidden. On favourites with banners, visibility is left unchanged.
            if (bannerExist && !isFavoriteScreen) {
                bannerViewPager.setVisibility(View.VISIBLE);
                bannerPullView.setVisibility(View.VISIBLE);
                if (!Global.bannerClosed) {
                    Util.heightAdjust(this.bannerViewPager, this.bannerViewPager.getResources().getDimensionPixelSize(R.dimen.banner_view_height));
                    Util.heightAdjust(this.bannerPullView, 0);
                } else {
                    Util.heightAdjust(this.bannerViewPager, 0);
                    Util.heightAdjust(this.bannerPullView, this.bannerViewPager.getResources().getDimensionPixelSize(R.dimen.banner_pull_view_height));
                }
            } else {
                if (!bannerExist) {
                    bannerViewPager.setVisibility(View.GONE);
                    bannerPullView.setVisibility(View.GONE);
                }
            }


            // Re-enables the pager that loadBanner disabled while the request ran.
            bannerViewPager.setEnabled(true);
        }
    }

    public void loadData() {

        // After this, later onResume calls reload the list, and a deep-link start triggers only
        // this one load.
        Util.siteListLoadedFirstTime = true;
        Util.isDeeplinkInstance=false;

        // The presenter is bound to this view before any request is made through it.
        mPresenter.init(this);
        // With a signed-in shopper, the site request waits for finishCheckLoginStatus. Otherwise
        // the site list for the current screen is requested at once.
        if (Global.shopper!=null) {
            new CheckLoginStatusTask()
                    .withShopperIDAndDeviceID(Global.shopper.getShopperCode(), Util.getDeviceId(getContext()))
                    .withSwipeRefresh(false)
                    .requestedByActivity(getActivity())
                    .callbackTo(this, CheckLoginStatusTask.class)
                    .executeWithConnectivityCheckingAgainstURL("http://app.service.example");
        }else {
            if (isFavoriteScreen) {
                mPresenter.onRetrieveFavoriteSites();
            } else {
                mPresenter.onRetrieveNearbySite(Global.custVersion, "", false);
            }
        }

        // The version and location checks run on both paths, without waiting for the login result.
        mPresenter.checkAppVersion(this);
        mPresenter.checkLocationService(getActivity());
    }




    @Override
    public void finishCheckLoginStatus(boolean bLoggedIn, String sMessage, boolean swipeRefresh) {
        if (!bLoggedIn){
            // A failed login check clears the stored user details, but the site list still loads
            // below.
            Util.logoutUserDetails();
        }

        if (swipeRefresh){
            // A pull to refresh always reloads the nearby list with the refresh flag, because
            // pull-to-refresh is disabled on the favourites screen.
            mPresenter.onRetrieveNearbySite(Global.custVersion,"",true);
        }else {
            if (isFavoriteScreen) {
                mPresenter.onRetrieveFavoriteSites();
            }else {
                mPresenter.onRetrieveNearbySite(Global.custVersion, "", false);
            }
        }
    }
}
