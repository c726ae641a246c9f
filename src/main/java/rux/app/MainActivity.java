package rux.app;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.squareup.otto.Subscribe;

import rux.app.app.BaseActivity;
import rux.app.bus.BusProvider;
import rux.app.bus.GoHomeEvent;
import rux.app.bus.GoToEvent;
import rux.app.ui.LoginFragment;
import rux.app.ui.NearbySitesFragment;
import rux.app.ui.SearchFragment;
import rux.app.ui.TabLayoutFragment;
import rux.app.ui.nearby.views.SiteFragment;
import rux.app.utils.UIUtils;
import rux.bom.ActivityState;
import rux.bom.MLHelper;
import rux.bom.UserFactory;
import rux.init.AppSpecificInit;
import rux.misc.CurrentTimeReceiver;
import rux.misc.Global;
import rux.misc.NetworkChangedReceiver;
import rux.misc.Util;
import rux.ws.task.InitDeviceShopperTask;

/**
 * The start screen. Runs the app start-up (AppSpecificInit) and then loads the home page; shows
 * the pages in content_frame, picked from the drawer (nav_view), the EXTRA_PAGE extra (a page item
 * id) or GoToEvent/GoHomeEvent on the bus.
 */
public class MainActivity extends BaseActivity implements AppSpecificInit.OnAppSpecificInitCompleteListener,
        NavigationView.OnNavigationItemSelectedListener, InitDeviceShopperTask.DeviceShopperInitListener {

    public static final String EXTRA_PAGE = "rux.app.MainActivity.EXTRA_PAGE";

    /**
     * Set once the start-up has finished.
     */
    private boolean initDone = false;

    private final CurrentTimeReceiver timeReceiver = new CurrentTimeReceiver();
    private final NetworkChangedReceiver networkReceiver = new NetworkChangedReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UserFactory.getAppMainLayout(this));

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        showLoginState();
        menu.findItem(R.id.profile).setTitle(UserFactory.getProfileMenuItemText());

        BusProvider.getInstance().register(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(timeReceiver,
                new IntentFilter(CurrentTimeReceiver.CURRENT_TIME_RESP));
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Every site list needs a location fix.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }

        if (savedInstanceState == null) {
            showPage(getIntent().getIntExtra(EXTRA_PAGE, R.id.nearby));
        }
        AppSpecificInit.init(this);
    }

    @Override
    public void onCompleted() {
        initDone = true;
        loadHome();
        // Brings back the shopper whose session the server keeps for this device, once a run.
        if (!Global.hasInitShopper) {
            InitDeviceShopperTask.initDeviceShopperForDevice(Util.getDeviceId(this))
                    .callbackTo(this, InitDeviceShopperTask.class)
                    .executeWithConnectivityCheckingAgainstURL("http://app.service.example");
        }
    }

    @Override
    public void onFinishInitDeviceShopper() {
        runOnUiThread(this::showLoginState);
    }

    @Override
    public void onError(String message) {
    }

    /**
     * The drawer's login item as LoginFragment.refresh sets it: "Log out" while a shopper is logged in.
     */
    private void showLoginState() {
        MenuItem item = ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(R.id.login);
        item.setTitle(MLHelper.get(Global.shopper != null ? "logOut" : "login"));
        item.setIcon(Global.shopper != null ? R.drawable.icon_login : R.drawable.icon_loginarrow);
    }

    @Override
    public void onProgressUpdate(int percentageCompleted) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent.getIntExtra(EXTRA_PAGE, R.id.nearby));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by QnrActivity when a survey is over: the site list has changed.
        if (initDone && ActivityState.needsUpdate(this)) {
            loadHome();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (initDone && hasLocationPermission()) {
            loadHome();
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timeReceiver);
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Subscribe
    public void onGoTo(GoToEvent event) {
        showPage(event.page);
    }

    @Subscribe
    public void onGoHome(GoHomeEvent event) {
        showPage(R.id.nearby);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        showPage(item.getItemId());
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
        return true;
    }

    /**
     * Puts the page of the given item id in content_frame; any other id gives the home page.
     */
    private void showPage(int page) {
        Fragment fragment;
        if (page == R.id.search) {
            Global.selectedMenu = Global.MENU_SEARCH;
            fragment = new SearchFragment();
        } else if (page == R.id.favourite) {
            Global.selectedMenu = Global.MENU_FAVOURITE;
            fragment = new NearbySitesFragment();
        } else if (page == R.id.reward) {
            Global.selectedMenu = Global.MENU_REWARDS;
            fragment = UserFactory.getRewardFragment();
        } else if (page == R.id.login) {
            Global.selectedMenu = Global.MENU_LOGIN;
            fragment = new LoginFragment();
        } else if (page == R.id.profile) {
            Global.selectedMenu = Global.MENU_PROFILE;
            fragment = UserFactory.getProfileFragment();
        } else {
            Global.selectedMenu = Global.MENU_HOME;
            fragment = UserFactory.getNearbySiteFragment();
        }
        // A new page loads itself, so a pending reload of the old one is dropped.
        ActivityState.setNeedsUpdate(this, false);
        UIUtils.commitFragmentWithAnim(getSupportFragmentManager(), fragment, R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Loads the site list on screen. When none is on screen yet, the site lists load themselves
     * once shown, which they do from the first load on (Util.siteListLoadedFirstTime).
     */
    private void loadHome() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        boolean onScreen = page != null && page.getView() != null;
        if (onScreen && page instanceof NearbySitesFragment) {
            ((NearbySitesFragment) page).loadData();
        } else if (onScreen && page instanceof SiteFragment) {
            ((SiteFragment) page).loadData();
        } else if (onScreen && page instanceof TabLayoutFragment) {
            ((TabLayoutFragment) page).loadData();
        } else {
            Util.siteListLoadedFirstTime = true;
        }
    }

    /**
     * Shows the number of sites in the action bar (client 78).
     */
    public void updateNumOfItemsInActionBarCustomView(int count) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (!(actionBar.getCustomView() instanceof TextView)) {
            actionBar.setCustomView(new TextView(this));
            actionBar.setDisplayShowCustomEnabled(true);
        }
        ((TextView) actionBar.getCustomView()).setText(String.valueOf(count));
    }
}
