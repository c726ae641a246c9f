/*
 * Drives the site list screen. Most actions show a loading state on the SiteListView, then build a
 * web-service task with a fluent builder, register this object as its callback, and run it after a
 * connectivity check against a fixed URL. Result callbacks post the site list on the event bus as
 * SiteListChangedEvent, pass it to the view, and undo the loading state. Choosing a site or
 * campaign runs a survey-rule check, and the view gets the ids once the check passes. The field
 * isSearchQuery carries state from the call that starts a request to the callback that receives
 * its results.
 */
package rux.app.ui.nearby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import rux.app.R;
import rux.app.bus.BusProvider;
import rux.app.bus.SiteListChangedEvent;
import rux.app.ui.FragmentPresenterImpl;
import rux.app.ui.nearby.views.SiteListView;
import rux.app.utils.UIUtils;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.SiteCampaign;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.task.CheckAppVersionTask;
import rux.ws.task.RetrieveFavoriteSitesTask;
import rux.ws.task.RetrieveNearbySitesTask;
import rux.ws.task.SearchSiteTask;
import rux.ws.task.StartSurveyTask;
import rux.ws.task.SurveyruleCheckerTask;

public class SiteFragmentPresenterImpl extends FragmentPresenterImpl<SiteListView> implements SiteFragmentPresenter, SurveyruleCheckerTask.RuleCallbackListener, RetrieveNearbySitesTask.OnFinishRetrieveSiteListener, SearchSiteTask.OnFinishSearchSiteListener, StartSurveyTask.OnFinishRetrievingSurveyListener, CheckAppVersionTask.OnFinishCheckAppVersionListener, RetrieveFavoriteSitesTask.OnFinishRetrieveFavoriteSiteListener {

    /**
     * Set when a search or nearby request starts, from whether its query is non-empty, and read
     * when results arrive to pick the empty-list message; it always reflects the request that
     * started most recently.
     */
    boolean isSearchQuery;

    /**
     * Turns off the spinner, the gesture lock and the pull-to-refresh state together, because the
     * failed request may have started any one of them.
     */
    @Override
    public void onError(String errorMsg) {
        mView.onError(errorMsg);
        mView.hideLoading();
        mView.enableUserInteraction();
        mView.stopRefresh();
    }

    /**
     * With a campaign count other than exactly one (zero included), this returns true and sends no
     * request. With exactly one campaign, it starts the rule check for that campaign and returns
     * false, and the outcome arrives through onRulecheckSucceed or onRulecheckfailed. In both
     * cases the site is first stored in Global.siteObject.
     */
    @Override
    public boolean selectSite(Object site, Activity activity) {
        // if one camp only, proceed to check rule
        Global.siteObject = site;
        if (!shouldShowQnrActivity(site)) {
            return true;
        }

        mView.showLoading();
        // get(0) is within range here, because this point is only reached when the list has
        // exactly one element.
        SurveyruleCheckerTask.checkRuleFor()
                .campId(((SiteCampaign) SiteObject.getSiteCampaigns(site).get(0)).getCampId())
                .siteId(SiteObject.getSiteId(site))
                .requestedByActivity(activity)
                .callbackTo(this, SurveyruleCheckerTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");

        return false;
    }

    /**
     * Runs the same rule check as selectSite, but for ids supplied by the caller, for example from
     * a tapped campaign row.
     */
    @Override
    public void selectCampaign(long site_id, long camp_id, Activity activity) {
        mView.showLoading();
        SurveyruleCheckerTask.checkRuleFor()
                .campId(camp_id)
                .siteId(site_id)
                .requestedByActivity(activity)
                .callbackTo(this, SurveyruleCheckerTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @Override
    public void onRulecheckfailed(String errorMsg) {
        mView.hideLoading();
        mView.showRuleErrorMessage(errorMsg);
    }

    /**
     * Only passes the checked ids on to the view, and does not change the loading state here.
     */
    @Override
    public void onRulecheckSucceed(long site_id, long camp_id) {
        mView.onSurveyRulesPassed(site_id, camp_id);

    }

    /**
     * Shows no loading state of its own. The survey language comes from the device user's valid
     * LCID, success arrives in onStartSurveySuccess and failures go to onError.
     */
    @Override
    public void startSurvey(long site_id, long camp_id, Activity activity) {

        StartSurveyTask
                .createNewSurveyWith()
                .siteId(site_id)
                .campId(camp_id)
                .lcid(DeviceUserObject.getValidLcid(Common.getDeviceUser(activity)))
                .requestedByActivity(activity)
                .callbackTo(this, StartSurveyTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @Override
    public void onStartSurveySuccess(QnrDataDetails qdd) {
        mView.onFinishStartSurvey(qdd);
    }

    @Override
    public void onSiteSearchWithText(String clientId, String searchQuery) {
        mView.showLoading();
        // An empty query sets the flag to false, so an empty result shows the general no-sites
        // message instead of the search no-results message.
        isSearchQuery = !(searchQuery.isEmpty());
        SearchSiteTask
                .searchSites()
                .forClient(clientId)
                .withSearchQuery(searchQuery)
                .callbackTo(this, SearchSiteTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @Override
    public void onRetrieveNearbySite(String clientId, String searchQuery, boolean isSwipeEventTriggered) {

        // disable gestures while loading if triggered through swipe.
        if(isSwipeEventTriggered) {
            mView.disableUserInteraction();
        } else {
            mView.showLoading();
        }

        isSearchQuery = !(searchQuery.isEmpty());
        RetrieveNearbySitesTask
                .retrieveSites()
                .forClient(clientId)
                .withSearchQuery(searchQuery)
                .isSwipe(isSwipeEventTriggered)     //this will determine whether to show hide loading at the end
                .callbackTo(this, RetrieveNearbySitesTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @Override
    public void onRetrieveFavoriteSites() {
        mView.showLoading();

        RetrieveFavoriteSitesTask
                .retrieveFavoriteSitesTask()
                .callbackTo(this, RetrieveFavoriteSitesTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @Override
    public void onSuccessfullyRetrievedSites(List<SiteSummary> sites, boolean isSwipeEventTriggered) {
        // A RuntimeException thrown while posting is logged and swallowed, so the view below is
        // still updated.
        try {

            Log.d("onSiteListChanged", "raiseEvent");
            BusProvider.getInstance().post(new SiteListChangedEvent(sites));

        } catch (RuntimeException re) {
            Log.d("onSiteListChanged", re.getMessage());
        }
        // For example, zero sites after the query "abc" shows the search no-results message, and
        // the empty list is then still passed to showSiteSummaries.
        if (sites.isEmpty()) {

            if (isSearchQuery) {
                mView.onSearchNoSitesAvailable();
            } else {
                mView.onNoSitesAvailable();
            }
        }
        mView.showSiteSummaries(sites);

        // re-enable all views after gesture triggered loading is complete.
        if(isSwipeEventTriggered) {
            mView.enableUserInteraction();
        } else {
            mView.hideLoading();
        }
        mView.stopRefresh();
    }

    @Override
    public void onSiteSearchTextChange(String charSequence) {

    }

    @Override
    public void onOptionItemSelected(MenuItem item, Fragment container, Fragment mapsFragment, int openAnim, int closeAnim) {
        // Only the map item is handled: it swaps in the maps fragment with the given animations,
        // and any other item is ignored.
        if (item.getItemId() == R.id.mapnavbar) {
            UIUtils.commitFragmentWithAnim(container, mapsFragment, openAnim, closeAnim);
        }
    }

    /**
     * True exactly when the site has one campaign, which is the case where selectSite goes
     * straight to the rule check.
     */
    private boolean shouldShowQnrActivity(Object site) {
        return SiteObject.getSiteCampaigns(site).size() == 1;
    }

    @Override
    public void checkAppVersion(Fragment siteFragment) {

        // Unlike the other requests, this one runs with plain execute and no connectivity check,
        // and it reports through onUpdateRequire or onUpdateOptional.
        CheckAppVersionTask
                .checkAppVersion()
                .requestedByActivity(siteFragment.getActivity())
                .callbackTo(this, CheckAppVersionTask.class)
                .execute();
    }


    @Override
    public void checkLocationService(Activity activity) {

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. If it is off, a dialog is shown whose OK button only
        // closes it.
        if ((!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {

            new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                    .setTitle(MLHelper.get("locationServices"))
                    .setMessage(MLHelper.get("failLocation"))
                    .setPositiveButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

        } else {

            // getAccuracy is in metres. For example, a fix accurate to 800 m offers the location
            // settings, a fix accurate to 300 m shows nothing, and no fix at all (null) also shows
            // nothing.
            if (Util.location != null && Util.location.getAccuracy() > 500) {
                // dont prompt the dialog when accuracy is less than 500
                new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                        .setTitle(MLHelper.get("locationInformation"))
                        .setMessage(MLHelper.get("iphoneLowaccuracy"))
                        .setPositiveButton(MLHelper.get("locationServices"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .setNegativeButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

            }
        }
    }

    @Override
    public void onUpdateRequire(final Activity activity) {

        // Not cancelable and has only the update button, so back and outside touches cannot
        // dismiss it.
        new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setTitle(MLHelper.get("appUpdate"))
                .setMessage(MLHelper.get("oldApp"))
                .setPositiveButton(MLHelper.get("updateNow"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download link depends on the package name. When Global.isKODOChina
                        // matches the package, it opens the fixed download page; for any other
                        // package, it opens the Play Store details page for this package.
                        Intent i = new Intent(Intent.ACTION_VIEW, Global.isKODOChina(activity.getPackageName()) ? Uri.parse("http://www.downloads.example/china.html") : Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        activity.startActivity(i);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onUpdateOptional(final Activity activity) {
        // Also not cancelable, but its "later" button closes the dialog without doing anything
        // else.
        new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setTitle(MLHelper.get("updateOptionalHeader"))
                .setMessage(MLHelper.get("updateOptionalBody"))
                .setPositiveButton(MLHelper.get("updateNow"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent(Intent.ACTION_VIEW, Global.isKODOChina(activity.getPackageName()) ? Uri.parse("http://www.downloads.example/china.html") : Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        activity.startActivity(i);
                    }
                })
                .setNegativeButton(MLHelper.get("updateLater"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Same flow as for nearby results, except that it only hides the spinner and does not stop the
     * refresh, since a search always starts with showLoading.
     */
    @Override
    public void onSuccessfullySearchSites(List<SiteSummary> sites) {
        try {

            Log.d("onSiteListChanged", "raiseEvent");
            BusProvider.getInstance().post(new SiteListChangedEvent(sites));

        } catch (RuntimeException re) {
            Log.d("onSiteListChanged", re.getMessage());
        }
        if (sites.isEmpty()) {

            if (isSearchQuery) {
                mView.onSearchNoSitesAvailable();
            } else {
                mView.onNoSitesAvailable();
            }
        }
        mView.showSiteSummaries(sites);
        mView.hideLoading();
    }

    @Override
    public void onSuccessfullyRetrievedFavoriteSites(List<SiteSummary> sites) {

        try {

            Log.d("onSiteListChanged", "raiseEvent");
            BusProvider.getInstance().post(new SiteListChangedEvent(sites));

        } catch (RuntimeException re) {
            Log.d("onSiteListChanged", re.getMessage());
        }
        // An empty favourites list always gets its own message; isSearchQuery is not consulted
        // here.
        if (sites.isEmpty()) {
            mView.onNoFavoriteSitesAvailable();
        }
        mView.showSiteSummaries(sites);

        mView.hideLoading();
        mView.stopRefresh();
    }

    /**
     * On failure, an empty list goes to both the bus and the view, so the screen and any bus
     * listeners clear their lists rather than keep the previous sites.
     */
    @Override
    public void onUnsuccessfulRetrievedFavoriteSites() {
        // post empty list to bus
        try {

            Log.d("onSiteListChanged", "raiseEvent");
            BusProvider.getInstance().post(new SiteListChangedEvent(new ArrayList<>()));

        } catch (RuntimeException re) {
            Log.d("onSiteListChanged", re.getMessage());
        }

        mView.showSiteSummaries(new ArrayList<>());
        mView.hideLoading();
        mView.stopRefresh();
    }
}
