/*
 * Base for the site-list screens. It creates a SiteFragmentPresenterImpl as its presenter and
 * answers that presenter's SiteListView callbacks. A failed rule check is shown as an alert, while
 * a passed one asks the presenter to start the survey. The finished survey data is stored in
 * Global.pendingSurvey before the questionnaire activity opens. The no-sites panel is hidden while
 * loading and shown with a localized message when there are no sites, no search results or no
 * favourite sites.
 */
package rux.app.ui.nearby.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import java.util.List;

import rux.app.QnrActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.ui.nearby.SiteFragmentPresenter;
import rux.app.ui.nearby.SiteFragmentPresenterImpl;
import rux.bom.ActivityState;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.SiteSummary;
import rux.misc.Global;
import rux.misc.Util;

public class BaseSiteFragment extends BaseFragment<SiteFragmentPresenter> implements SiteListView {

    @BindView(R.id.noSitesView)
    protected View noSiteView;

    @BindView(R.id.nosite_text)
    protected TextView noSiteText;

    public BaseSiteFragment() {
        // The presenter is created in the constructor, so it exists before any lifecycle callback;
        // it is attached to the view later, as CustomMapFragment does with mPresenter.init(this)
        // in onResume.
        mPresenter = new SiteFragmentPresenterImpl();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void showSiteSummaries(List<SiteSummary> sites) {

    }

    @Override
    public void showRuleErrorMessage(String message) {
        // The title comes from the localized key rrError; the message text is shown as the
        // presenter supplied it.
        Util.alert(getActivity(), MLHelper.get("rrError"), message, 0);
    }

    @Override
    public void onSurveyRulesPassed(long siteId, long campId) {
        // Rules have passed for this site and campaign; the presenter starts the survey and reports
        // back through onFinishStartSurvey.
        mPresenter.startSurvey(siteId, campId, getActivity());
    }

    @Override
    public void onFinishStartSurvey(QnrDataDetails qnrDataDetails) {
        // The survey data is stored and QnrActivity is flagged as needing an update before that
        // activity is started; the loading indicator is hidden only after the launch call.
        Global.pendingSurvey.setQnrData(qnrDataDetails);
        ActivityState.setNeedsUpdate(QnrActivity.class, true);
        Util.safeStartActivity(getActivity(), QnrActivity.class);
        hideLoading();
    }

    @Override
    public void showLoading() {
        // The binding fills noSiteView with a plain findViewById, so it can be null when the
        // layout lacks the id; hiding it keeps the empty message from showing under the spinner.
        if(noSiteView != null)
            noSiteView.setVisibility(View.GONE);
        super.showLoading();
    }

    @Override
    public void onNoSitesAvailable() {
        // Unlike showLoading, these three callbacks do not null-check, so they need a layout that
        // has both noSitesView and nosite_text.
        noSiteText.setText(MLHelper.get("noSitesFound"));
        noSiteView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchNoSitesAvailable() {
        // A search with no results shows the same message as an empty nearby list.
        noSiteText.setText(MLHelper.get("noSitesFound"));
        noSiteView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoFavoriteSitesAvailable() {
        noSiteText.setText(MLHelper.get("noFavouriteMsg"));
        noSiteView.setVisibility(View.VISIBLE);
    }
}
