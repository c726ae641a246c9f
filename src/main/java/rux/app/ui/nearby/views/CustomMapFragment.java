/*
 * Shows nearby sites as markers on a Google map, with a sliding panel that lists the campaigns of
 * the tapped site. The site list arrives through the bus as a SiteListChangedEvent or through
 * setSites. populateMap plots it once both the list and the map from getMapAsync exist, whichever
 * comes last, and fills siteMarker so taps can be traced back to a site. A marker tap updates the
 * adapter and, in the new interface, reveals the panel. An info-window tap hands the site to the
 * presenter, and a map tap slides the panel away. In the new interface an options item swaps this
 * fragment for the list fragment.
 */
package rux.app.ui.nearby.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appolica.flubber.Flubber;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import rux.app.CampaignsActivity;
import rux.app.R;
import rux.app.bus.BusProvider;
import rux.app.bus.SiteListChangedEvent;
import rux.app.ui.nearby.MapCampsRecyclerViewAdapater;
import rux.app.utils.UIUtils;
import rux.bom.MLHelper;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.WrapContentLinearLayoutManager;
import rux.ws.WSHelper;

/**
 * A map.
 */
public class CustomMapFragment extends BaseSiteFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener {

    @BindView(R.id.camp_list_map)
    RecyclerView mRecyclerView;
    @BindView(R.id.camplist_container)
    ViewGroup mHiddenCampaignPanel;

    @BindView(R.id.site_name_map)
    TextView mSiteNameViewHidden;

    @BindView(R.id.parent_map_panel)
    ViewGroup mParentView;

    GoogleMap mMap;
    HashMap<Marker, SiteSummary> siteMarker = new HashMap<>();
    List<SiteSummary> sites;

    MapCampsRecyclerViewAdapater adapter;

    public CustomMapFragment() {
        // Registration happens in the constructor, before any view exists; an event that arrives
        // earlier still stores the sites, and populateMap does nothing while mMap is null.
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        // The options menu, which switches to the list view, is only enabled in the new interface.
        if(Global.useNewUserInterface()){
            setHasOptionsMenu(true);
        }
        ButterKnife.bind(this, rootView);

        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(rootView.getContext()));

        // setAdapter reads mRecyclerView's layout manager, so it must run after bind and after the
        // layout manager is set.
        setAdapter();

        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then mMap is null and populateMap returns at
        // once.
        mapFragment.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onResume() {
        // The presenter is attached to this view on every resume, and then location services are
        // checked.
        mPresenter.init(this);
        mPresenter.checkLocationService(getActivity());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Becoming the visible menu is treated as the tab being shown: it warns when location is
        // undetected and, with no sites yet, opens an information dialog whose OK button only
        // dismisses it.
        if (menuVisible) {
            if(Util.locationUndetected)
               Util.alertNoLocationService(getActivity());
            // sites is set only by setSites, so it is still null if the tab becomes visible before
            // any site list arrives; the map then has no sites either.
            if(sites == null || sites.size() <= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                 builder.setTitle(MLHelper.get("information"));
                builder.setMessage(MLHelper.get("noSites"));
                builder.setPositiveButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A map tap slides the campaign panel away with no delay.
        pushCampListViewDownWithDelayed(0);
    }


    /**
     * OnMapReadyCallback
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The map click listener is set before the permission check, so dismissing the panel still
        // works without location permission; the marker and info-window listeners, and the
        // populateMap call below, are reached only when fine or coarse location is granted.
        mMap.setOnMapClickListener(this);
        if(mMap != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
            mMap.setOnMarkerClickListener(this);
            mMap.setOnInfoWindowClickListener(this);
            mMap.getUiSettings().setMapToolbarEnabled(false);
        }

        // This covers a site list that arrived before the map was ready.
        if (sites != null) populateMap();
    }

    /**
     * GoogleMap.OnMarkerClickListener
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // siteMarker is the only link from a marker back to its SiteSummary; a marker not in it
        // yields null.
        SiteSummary site = siteMarker.get(marker);
        Global.siteObject = site;
        adapter.updateSite(site);

        // If new interface
        if(Global.useNewUserInterface()){
            mHiddenCampaignPanel.setVisibility(View.VISIBLE);

            mSiteNameViewHidden.setText(SiteObject.getSiteName(site) + "\n" + SiteObject.getDisplayAddress(site));

            if(Global.ACTIVE_CLIENT.equals("")) {
                UIUtils.animateWithFlubber(mHiddenCampaignPanel, Flubber.AnimationPreset.SLIDE_UP);
            }

        }
        // Not consumed, so the map's default marker behaviour still runs
        return false;
    }

    public void populateMap() {
        if (mMap != null) {
            // Markers are redrawn only when a device location is available; with no location the
            // old markers stay and the camera does not move.
            Location location = Util.getLocation(getActivity());
            if (location != null) {
                LatLng coord = new LatLng(location.getLatitude(), location.getLongitude());
                // The camera centres on the device at zoom level 15 before the sites are plotted.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coord, 15));

                // Clear the old markers before plotting the sites again
                if (!siteMarker.isEmpty()) {
                    siteMarker.clear();
                }

                // Clearing both the map and siteMarker keeps the two in step, so no stale marker
                // maps to a site.
                mMap.clear();

                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without location permission this returns after the clear, leaving an empty
                    // map.
                    return;
                }

                mMap.setMyLocationEnabled(true);

                if (sites.size() > 0)
                    for (int i = 0; i < sites.size(); i++) {
                        SiteSummary site = sites.get(i);

                        Location siteLoc = new Location("");
                        // Coordinates are stored as strings; a malformed value makes
                        // Double.parseDouble throw, which stops plotting the remaining sites, and
                        // the bus handler catches and logs it.
                        siteLoc.setLongitude(Double.parseDouble(SiteObject.getLongitude(site)));
                        siteLoc.setLatitude(Double.parseDouble(SiteObject.getLatitude(site)));

                        // The icon is chosen by Global.ACTIVE_CLIENT: the organisation logo from
                        // WSHelper, the ic_map_logo drawable, or the ic_location_pin vector, each
                        // scaled to location_pin_size in both directions.
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(SiteObject.getLatitude(site)), Double.parseDouble(SiteObject.getLongitude(site))))
                                .title(SiteObject.getSiteName(site))
                                .icon(BitmapDescriptorFactory.fromBitmap(
                                        Bitmap.createScaledBitmap(Global.ACTIVE_CLIENT.equals("")
                                                ? WSHelper.getOrgLogo(getActivity(), SiteObject.getOrgId(site))
                                                : Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)
                                                ? ((BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_map_logo)).getBitmap()
                                                : Util.getBitmapFromVectorDrawable(getActivity().getResources().getDrawable(R.drawable.ic_location_pin)),
                                        getResources().getDimensionPixelSize(R.dimen.location_pin_size), getResources().getDimensionPixelSize(R.dimen.location_pin_size), true)))
                        );
                        // Recording the marker lets marker and info-window clicks find this site.
                        siteMarker.put(marker, site);
                    }
            }
        }
    }

    public void setSites(List<SiteSummary> sites) {
        // Only the list is stored; a redraw needs a populateMap call, which the bus handler makes.
        this.sites = sites;
    }

    @Subscribe
    public void onEventMainThread(SiteListChangedEvent event) {
        try {
            // Any exception here, such as from coordinate parsing, is caught and only logged at
            // debug level, so the map may be left partly plotted.
            setSites(event.getSites());
            populateMap();
        } catch (Exception e) {
            Log.d("onSiteListChanged", e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        SiteSummary site = siteMarker.get(marker);
        boolean result = false;

        Global.siteObject = site;

        // selectSite decides whether the site can be opened; only in the old interface does a true
        // result open CampaignsActivity, with mLoadingView passed to the launcher.
        result = mPresenter.selectSite(site, getActivity());
        if (!Global.useNewUserInterface() && result) {
            Util.safeStartActivity(getActivity(), CampaignsActivity.class, mLoadingView);
        }
    }

    @OnClick(R.id.parent_map_panel)
    public void onParentMapViewTapped() {
        // Intentionally empty; only consumes taps on the root map view
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This is required to add new item in the toolbar
        inflater.inflate(R.menu.options_menu_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /*
    * Action button for the Map Fragment. Appears only on new interface
    * it's used to switch between map view and list view
    * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any selected item replaces this fragment with the nearby-site fragment from UserFactory;
        // the item id is not checked.
        UIUtils.commitFragmentWithAnim(this, UserFactory.getNearbySiteFragment(), R.anim.slide_in_left, R.anim.slide_out_right);

        return super.onOptionsItemSelected(item);
    }

    private void setAdapter(){
        // Create Adapter
        adapter = new MapCampsRecyclerViewAdapater(getActivity(), new Object(),
                R.layout.list_item_campaign_rv1,
                mRecyclerView.getLayoutManager(), mPresenter);

        // The adapter shares this fragment's presenter, and onMarkerClick later gives it the
        // tapped site through updateSite.
        mRecyclerView.setAdapter(adapter);
    }

    private void pushCampListViewDownWithDelayed(int delay) {
        // A Handler made with no arguments posts to the calling thread's looper, which for map
        // clicks is the UI thread.
        Handler handler = new Handler();

        // The y deltas are the panel's current y and that value plus its height; for example, y
        // 800 and height 300 give 800 to 1100, animated over 500 ms.
        float translationY = mHiddenCampaignPanel.getY();
        final TranslateAnimation animate = new TranslateAnimation(
                0, 0, translationY, translationY + mHiddenCampaignPanel.getHeight());

        animate.setDuration(500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Visibility is set to GONE in the same runnable, right after the animation
                // starts.
                mHiddenCampaignPanel.startAnimation(animate);
                mHiddenCampaignPanel.setVisibility(View.GONE);
            }
        }, delay);
    }
}
