/*
 * Drives the profile page reached from the drawer. It covers saving fields and reading them back
 * after a fresh start, the country hint missing on a later opening, refusing an invalid email, and
 * the terms, FAQ and return-home links. Each start goes through NewProcess.reset and
 * AppHost.start. The helpers find views by id on the activity field, which the restarting tests
 * replace.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.misc.Global;
import rux.misc.Util;

/** The profile page of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private MainActivity activity;

    @Before
    public void startApp() {
        AppHost.startServer();
        AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        // reset runs after the server and location are set up but before the start, so the first
        // start reads its static state afresh.
        NewProcess.reset();
        activity = AppHost.start(MainActivity.class);
        openProfile();
    }

    @Test
    public void savedFieldsComeBackFromTheServerOnTheNextStart() throws Exception {
        type(R.id.profile_fullname, "Tan Mei Ling");
        select(R.id.profile_country, "Hong Kong");
        type(R.id.profile_state_county, "Central");
        type(R.id.profile_mobile_number, "91234567");
        type(R.id.profile_email, "mei@example.com");
        select(R.id.profile_contact, MLHelper.get("sms"));
        click(R.id.save);
        // settle lets the save request and its reply finish before the dialog is looked up.
        AppHost.settle();
        assertEquals(MLHelper.get("profileSaveHeader"), shadowOf(shownDialog()).getTitle().toString());

        // The statics are cleared before starting again, so the values shown next are loaded anew
        // and not kept from the first activity.
        NewProcess.reset();
        activity = AppHost.start(MainActivity.class);
        openProfile();
        assertEquals("Tan Mei Ling", text(R.id.profile_fullname));
        assertEquals("Hong Kong", ((Spinner) activity.findViewById(R.id.profile_country)).getSelectedItem());
        assertEquals("Central", text(R.id.profile_state_county));
        assertEquals("91234567", text(R.id.profile_mobile_number));
        assertEquals("mei@example.com", text(R.id.profile_email));
        assertEquals(MLHelper.get("sms"), ((Spinner) activity.findViewById(R.id.profile_contact)).getSelectedItem());
    }

    @Test
    public void aSecondOpeningOffersNoHintAndSavesTheHintsAsNoChoice() {
        // The @Before already opened the profile, so this is the second opening.
        openProfile();
        Spinner countries = activity.findViewById(R.id.profile_country);
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            assertNotEquals(MLHelper.get("addrCountry"), countries.getAdapter().getItem(i));
        }
        type(R.id.profile_fullname, "Tan Mei Ling");
        click(R.id.save);
        AppHost.settle();
        assertEquals(MLHelper.get("profileSaveHeader"), shadowOf(shownDialog()).getTitle().toString());
        // With only the name typed, the country spinner holds no choice, and the saved user's
        // country is the empty string.
        assertEquals("", DeviceUserObject.getCountry(Common.getDeviceUser(activity)));
    }

    @Test
    public void anInvalidEmailIsRefusedAndNotSaved() throws Exception {
        type(R.id.profile_fullname, "Refused Name");
        type(R.id.profile_email, "mei at example");
        click(R.id.save);
        AppHost.settle();
        // The restart below must show an empty name, which proves nothing of the refused profile
        // was kept.
        assertEquals(MLHelper.get("invalidEmail"), shadowOf(shownDialog()).getMessage().toString());

        NewProcess.reset();
        activity = AppHost.start(MainActivity.class);
        openProfile();
        assertEquals("", text(R.id.profile_fullname));
    }

    @Test
    public void termsAndFaqOpenTheirDocumentsAndReturnGoesHome() {
        click(R.id.tnc);
        // nextView takes the next started activity in turn, so the terms document must be checked
        // before the FAQ.
        assertTrue(nextView().contains("client62_tnc_en.pdf"));
        click(R.id.faq);
        assertTrue(nextView().contains("client62_faq_en.pdf"));

        click(R.id.survey);
        Intent home = shadowOf(activity).getNextStartedActivity();
        // The intent that the survey link started builds a new MainActivity, and that activity
        // must show the nearest site once settled.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        AppHost.settle();
        assertTrue(AppHost.shownTexts(next.findViewById(R.id.content_frame)).contains("Orchard Cafe"));
    }

    private void openProfile() {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.profile));
        AppHost.settle();
    }

    private void click(int id) {
        // Fails on a hidden view, so a test cannot click a control the user could not see.
        assertTrue(activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void select(int id, String item) {
        Spinner spinner = activity.findViewById(id);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // equals is called on the wanted text, so a null adapter item is skipped.
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must exist and still be showing.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private String nextView() {
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Each link must open an ACTION_VIEW intent; its data string is returned for the document
        // check.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }
}
