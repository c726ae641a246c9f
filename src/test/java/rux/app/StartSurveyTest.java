/*
 * Starts the app at the fixed location and taps sites in the nearby list to see where each leads.
 * A site with one campaign opens QnrActivity directly, a site with two opens CampaignsActivity,
 * where the protected campaign asks for a login, and a site already answered shows a refusal alert
 * instead. The static helpers follow, texts, find and collect are package-visible and are also
 * used by SearchTest. follow takes the next intent an activity started and builds its target, and
 * find and collect walk the view tree depth first. FIRST_QUESTION is the questionnaire's opening
 * text, used to prove that a survey was reached.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

/** Starting a survey from the nearby sites. */
@RunWith(RobolectricTestRunner.class)
public class StartSurveyTest {

    /**
     * Shared with SearchTest; the newline is part of the text the question shows.
     */
    static final String FIRST_QUESTION = "Welcome!\nThis survey takes about two minutes.";

    @Test
    public void aSiteWithOneCampaignOpensTheQuestionnaire() {
        // home starts the server, sets the location and builds MainActivity, whose nearby list
        // tapSite then searches.
        MainActivity main = home();
        tapSite(main, "Orchard Cafe");
        assertTrue(texts(follow(main, QnrActivity.class)).contains(FIRST_QUESTION));
    }

    @Test
    public void aSiteWithTwoCampaignsOpensTheChooserAndAProtectedCampaignAsksForItsLogin() {
        MainActivity main = home();
        tapSite(main, "Marina Burger");
        CampaignsActivity chooser = follow(main, CampaignsActivity.class);
        List<String> shown = texts(chooser);
        // shown is the message, so a failure lists everything the chooser displayed.
        assertTrue(shown.toString(), shown.containsAll(List.of("Marina Burger", "Choose a campaign", "Burger Feedback", "Staff Survey")));

        find(chooser.getWindow().getDecorView(), "Staff Survey").performClick();
        AppHost.settle();
        Dialog login = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        // The dialog's EditTexts come in tree order: username first, password second.
        collect(login.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("staff");
        // One character short of the accepted password, so this attempt must be refused.
        fields.get(1).setText("staff12");
        // The password field hides what is typed.
        assertTrue(fields.get(1).getTransformationMethod() instanceof PasswordTransformationMethod);
        find(login.getWindow().getDecorView(), "OK").performClick();
        AppHost.settle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid username or password.", shadowOf(refused).getMessage().toString());
        // After a refusal the login dialog stays open and no activity is started, so the user can
        // try again in the same dialog.
        assertTrue(login.isShowing());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        // Retries in the same dialog, this time with the accepted password.
        fields.get(1).setText("staff123");
        find(login.getWindow().getDecorView(), "OK").performClick();
        AppHost.settle();
        // On acceptance the dialog closes before the questionnaire starts.
        assertFalse(login.isShowing());
        assertTrue(texts(follow(chooser, QnrActivity.class)).contains(FIRST_QUESTION));
    }

    /** The app keeps the device id in a static, so this test submits at a site that the others don't use. */
    @Test
    public void aRefusedRuleCheckShowsTheRulesText() {
        MainActivity main = home();
        tapSite(main, "Harbour Burger Kiosk");
        // The questionnaire must open on this site's first visit, and Global.pendingSurvey then
        // holds its data.
        QnrActivity qnr = follow(main, QnrActivity.class);
        // the survey goes in as the questionnaire's submit sends it (answering is job 5's)
        assertTrue(WSHelper.submitSurvey(qnr, Global.pendingSurvey.getQnrData().getId(), Util.getLocation(qnr)) != null);

        // A second tap at the same site after the submission must start nothing and show an alert
        // instead.
        tapSite(main, "Harbour Burger Kiosk");
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog rule = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Survey not available", shadowOf(rule).getTitle().toString());
        // The message has two lines: a date in yyyy-MM-dd form, then the rule's own text.
        String message = shadowOf(rule).getMessage().toString();
        // the app shows the day text (numberofDays) before the rule's own text (rule)
        assertTrue(message, message.matches("You can answer this survey here again on \\d{4}-\\d{2}-\\d{2}\\.\n"
                + "This survey can be answered once a day at each site\\."));
    }

    private static MainActivity home() {
        AppHost.startServer();
        AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        return AppHost.start(MainActivity.class);
    }

    /** Taps the row of the named site in the nearby list. */
    private static void tapSite(MainActivity main, String name) {
        // Every view of the list is collected, and only rows tagged with R.id.nearby_site are
        // considered.
        ListView list = main.findViewById(R.id.nearby_activity_list);
        List<View> rows = new ArrayList<>();
        collect(list, View.class, rows);
        for (View row : rows) {
            // find must match the name exactly; every matching row is clicked, not only the first.
            if (row.getTag(R.id.nearby_site) != null && find(row, name) != null) {
                row.performClick();
            }
        }
        // settle after the clicks lets the site's tap finish starting its activity or showing its
        // alert.
        AppHost.settle();
    }

    /** Builds the activity that the given one has started, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails with an assertion if a different activity was started; if nothing was started,
        // next is null and the call throws.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup moves the activity through create, start, post-create, resume and visible, as a
        // real launch would.
        T started = Robolectric.buildActivity(expected, next).setup().get();
        AppHost.settle();
        return started;
    }

    /**
     * Texts of every view in the activity's window, including the ones in the action bar and
     * layouts.
     */
    static List<String> texts(Activity activity) {
        return AppHost.shownTexts(activity.getWindow().getDecorView());
    }

    /**
     * Returns the first TextView in depth-first order whose text equals the argument exactly, or
     * null. Buttons are TextViews, so this finds them too.
     */
    static View find(View view, String text) {
        List<TextView> all = new ArrayList<>();
        collect(view, TextView.class, all);
        for (TextView t : all) {
            if (t.getText().toString().equals(text)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Pre-order walk: the view itself is added before its children, appending to found.
     */
    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
