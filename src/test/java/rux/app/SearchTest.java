/*
 * Drives the search page of MainActivity, opened through its drawer, and checks what the results
 * list and its dialogs show. Before each test, openTheSearchPage resets process state, starts the
 * server and sets the location, and only then builds the activity and opens the search item. The
 * search helper types a keyword, clicks the search button, lets queued work settle and reads the
 * texts under the results list, so each result gives its name, address and distance in that order.
 * The protected-campaign test borrows StartSurveyTest's static view helpers to reach the chooser,
 * the login dialog and the questionnaire.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rux.ws.WSHelper;

/**
 * The search page lists the sites matching a keyword, and says so when none does; a protected
 * campaign of a result asks for its login; a promoter sees every site.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Built anew for each test by openTheSearchPage, and every test reads its views from it.
     */
    private MainActivity activity;

    @Before
    public void openTheSearchPage() {
        // Runs before the server and the activity start, the same order ShopperLoginTest's
        // startAgain uses.
        NewProcess.reset();
        AppHost.startServer();
        // The location is set before the activity starts, and the distances the first test expects
        // are measured from this point.
        AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        activity = AppHost.start(MainActivity.class);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Selects the drawer's search item as a tap would; settle then lets the page finish its
        // queued work.
        drawer.getMenu().performIdentifierAction(R.id.search, 0);
        AppHost.settle();
    }

    @Test
    public void listsTheSitesMatchingTheKeyword() {
        // Two sites match, and each gives three texts, so six are expected.
        List<String> texts = search("burger");

        // assertEquals on lists compares position by position, so the rows must come in this
        // order: the 0.87km site first, then the 5.13km one.
        assertEquals(Arrays.asList("Marina Burger", "8 Marina View, Singapore, 018960, Singapore", "0.87km",
                "Harbour Burger Kiosk", "1 Harbourfront Walk, Singapore, 098585, Singapore", "5.13km"), texts);
    }

    @Test
    public void saysSoWhenNoSiteMatches() {
        List<String> texts = search("xyz");

        // Passing texts as the message makes a failure print what was shown.
        assertTrue(texts.toString(), texts.isEmpty());
        // getLatestAlertDialog returns the most recently created alert, which must be the
        // no-result notice.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("No sites found.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void aProtectedCampaignOfAResultAsksForItsLogin() {
        search("Marina");
        ListView results = activity.findViewById(R.id.search_results);
        // Clicks the first result row; a site with more than one campaign then starts the campaign
        // chooser.
        results.performItemClick(results.getChildAt(0), 0, 0);
        AppHost.settle();
        // follow fails unless the started intent names CampaignsActivity, then builds that
        // activity from it.
        CampaignsActivity chooser = StartSurveyTest.follow(activity, CampaignsActivity.class);
        StartSurveyTest.find(chooser.getWindow().getDecorView(), "Staff Survey").performClick();
        AppHost.settle();

        Dialog login = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        // collect visits views in tree order, so the username field comes first and the password
        // second.
        StartSurveyTest.collect(login.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("staff");
        fields.get(1).setText("staff123");
        StartSurveyTest.find(login.getWindow().getDecorView(), "OK").performClick();
        AppHost.settle();
        List<String> shown = StartSurveyTest.texts(StartSurveyTest.follow(chooser, QnrActivity.class));
        // The first question showing proves the login was accepted and the protected campaign
        // started.
        assertTrue(shown.contains(StartSurveyTest.FIRST_QUESTION));
    }

    @Test
    public void aPromoterSeesTheSitesBeforeAnyKeyword() {
        // Logs the promoter in directly through WSHelper rather than the login page; the call must
        // return true.
        assertTrue(WSHelper.authenticateShopper(activity, "promo", "promo123"));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.search, 0);
        // The search page is opened again after the login, and no keyword is typed before the list
        // is read.
        AppHost.settle();
        List<String> texts = AppHost.shownTexts(activity.findViewById(R.id.search_results));
        // containsAll ignores order and the extra address and distance texts; only the four site
        // names must be present.
        assertTrue(texts.toString(), texts.containsAll(List.of("Orchard Cafe", "Marina Burger", "Riverside Books",
                "Harbour Burger Kiosk")));
    }

    /** Types the keyword, taps the search button and returns the texts of the results. */
    private List<String> search(String keyword) {
        ((EditText) activity.findViewById(R.id.search_field)).setText(keyword);
        // settle after the click lets the search and the filling of the list finish before the
        // texts are read.
        activity.findViewById(R.id.search_button).performClick();
        AppHost.settle();
        return AppHost.shownTexts(activity.findViewById(R.id.search_results));
    }
}
