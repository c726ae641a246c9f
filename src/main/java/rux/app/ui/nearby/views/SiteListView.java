/*
 * Declares the callbacks a presenter uses on the site list screen: delivering site summaries, rule
 * errors, survey starts and the empty-result cases for nearby, favourite and search lists.
 */
package rux.app.ui.nearby.views;

import java.util.List;

import rux.app.ui.MainView;
import rux.bom.QnrDataDetails;
import rux.bom.SiteSummary;

public interface SiteListView extends MainView {

    void showSiteSummaries(List<SiteSummary> siteSummaries);
    void showRuleErrorMessage(String message);
    void onFinishStartSurvey(QnrDataDetails qnrDataDetails);
    void onSurveyRulesPassed(long siteid, long campid);
    void onNoSitesAvailable();
    void onNoFavoriteSitesAvailable();
    void onSearchNoSitesAvailable();
}
