package rux.app.ui.nearby;

import android.app.Activity;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import rux.app.ui.FragmentPresenter;
import rux.app.ui.nearby.views.SiteListView;

/**
 * Actions for the site list screen, with results going back through SiteListView. Each Activity
 * parameter is the activity used to run tasks and show dialogs.
 */
public interface SiteFragmentPresenter extends FragmentPresenter<SiteListView> {

    boolean selectSite(Object site, Activity activity);
    void startSurvey(long site_id, long camp_id, Activity activity);
    void onSiteSearchWithText(String clientId, String searchQuery);
    void onRetrieveNearbySite(String clientId, String searchQuery, boolean isSwipe);
    void onRetrieveFavoriteSites();
    void onOptionItemSelected(MenuItem item, Fragment container, Fragment mapsFragment, int openAnim, int closeAnim);
    void checkAppVersion(Fragment siteFragment);
    void checkLocationService(Activity activity);
    void selectCampaign(long site_id, long camp_id, Activity activity);
    void onSiteSearchTextChange(String charSequence);
}
