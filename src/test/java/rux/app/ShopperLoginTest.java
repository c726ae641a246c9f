/*
 * Exercises the shopper login page opened from MainActivity's drawer. A login flips both the
 * drawer's login item and the page's button from "Log in" to "Log out" and disables the username
 * field, and a logout reverses all three. startAgain rebuilds MainActivity after NewProcess.reset
 * so that a test can check what survives a new start; it refreshes main and menuItem together,
 * because the old item belongs to the discarded activity. tapLogin fills both fields and clicks
 * the button, and the assertions read Global.shopper and other Global fields to see the effect of
 * each login.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rux.misc.Global;
import rux.misc.Util;
import rux.ws.task.InitDeviceShopperTask;

/** Shopper login and log out on the login page of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ShopperLoginTest {

    /**
     * Both fields are replaced on every startAgain; tests must not keep views from an earlier
     * activity.
     */
    private MainActivity main;
    private MenuItem menuItem;

    @Before
    public void openLoginPage() {
        AppHost.startServer();
        AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        startAgain();
        // Opens the login page by passing the stored menu item to the activity's own navigation
        // handler, as a drawer tap would.
        main.onNavigationItemSelected(menuItem);
        AppHost.settle();
    }

    @Test
    public void logsInAndOut() {
        assertEquals("Log in", menuItem.getTitle().toString());
        tapLogin("promo", "promo123");
        assertEquals("Log out", menuItem.getTitle().toString());
        assertEquals("Log out", button().getText().toString().trim());
        // The username field is locked while a shopper is logged in.
        assertTrue(!main.findViewById(R.id.shopper_username).isEnabled());

        button().performClick();
        AppHost.settle();
        assertEquals("Log in", menuItem.getTitle().toString());
        assertEquals("Log in", button().getText().toString().trim());
        assertTrue(main.findViewById(R.id.shopper_username).isEnabled());
        // A logout must also clear the shopper held in Global.
        assertNull(Global.shopper);
    }

    @Test
    public void aNewStartBringsBackTheShopperOfTheDevice() {
        tapLogin("promo", "promo123");
        // The shopper code is saved so that it can be compared after the restart.
        String code = Global.shopper.getShopperCode();
        // The new activity must restore the same shopper by itself, because startAgain replaces
        // main and menuItem.
        startAgain();
        assertEquals("Log out", menuItem.getTitle().toString());
        assertEquals(code, Global.shopper.getShopperCode());

        // Opens the login page of the new activity, logs out, then starts again to check that the
        // logout lasts too.
        main.onNavigationItemSelected(menuItem);
        AppHost.settle();
        button().performClick();
        AppHost.settle();
        startAgain();
        assertEquals("Log in", menuItem.getTitle().toString());
        assertNull(Global.shopper);
    }

    @Test
    public void theDeviceShopperIsReportedOnTheMainThread() {
        List<Boolean> onMainThread = new ArrayList<>();
        // Builds the device-shopper task for this device's id and registers a listener that
        // records, on each finish, whether it runs on the main looper's thread.
        InitDeviceShopperTask.initDeviceShopperForDevice(Util.getDeviceId(main))
                .callbackTo(new InitDeviceShopperTask.DeviceShopperInitListener() {
                    public void onFinishInitDeviceShopper() {
                        onMainThread.add(Looper.getMainLooper().isCurrentThread());
                    }

                    public void onError(String message) {
                    }
                }, InitDeviceShopperTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://app.service.example");
        // settle lets the task finish and deliver its callback; exactly one call made on the main
        // thread gives the list [true].
        AppHost.settle();
        assertEquals(List.of(true), onMainThread);
    }

    @Test
    public void refusesAWrongPasswordAndACustomerSurveyShopper() {
        // Both logins must be refused: the first has a wrong password, the second uses the panel
        // account.
        tapLogin("promo", "wrong");
        tapLogin("panel", "panel123");
        assertEquals("Log in", menuItem.getTitle().toString());
        assertNull(Global.shopper);
        // Reopens the page to check that the button was not left in the logged-in state.
        main.onNavigationItemSelected(menuItem);
        AppHost.settle();
        assertEquals("Log in", button().getText().toString().trim());
    }

    @Test
    public void refusesADecimalUsernameTappedWithNoFieldInFocus() {
        ((EditText) main.findViewById(R.id.shopper_username)).setText("1.5");
        ((EditText) main.findViewById(R.id.shopper_password)).setText("promo123");
        // No field has focus here, unlike tapLogin, which focuses the username field first.
        button().performClick();
        AppHost.settle();
        // After the click the progress view must be gone and no shopper must be set.
        assertEquals(View.GONE, main.findViewById(R.id.login_progress).getVisibility());
        assertNull(Global.shopper);
    }

    @Test
    public void logOutPutsBackWhatTheFieldAgentLoginChanged() {
        // custVersion is emptied first, so the test can see the login set it and the logout put it
        // back.
        Global.custVersion = "";
        tapLogin("agent", "agent123");
        // The three Global values after a field-agent login, joined with single spaces.
        assertEquals("FIELD_AGENT 62 62", Global.CAMP_TYPE + " " + Global.custVersion + " " + Global.CLIENT);
        button().performClick();
        AppHost.settle();
        // After logout CAMP_TYPE and custVersion are back and CLIENT keeps its value; the double
        // space is the empty custVersion between them.
        assertEquals("CUSTSAT  62", Global.CAMP_TYPE + " " + Global.custVersion + " " + Global.CLIENT);
    }

    /** Starts the app again, as a new process of it would. */
    private void startAgain() {
        NewProcess.reset();
        main = AppHost.start(MainActivity.class);
        // The login item must be looked up on the new activity's menu, not reused from the old
        // one.
        menuItem = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.login);
    }

    private TextView button() {
        // The page's login button has the same id, R.id.login, as the drawer's menu item.
        return main.findViewById(R.id.login);
    }

    private void tapLogin(String user, String password) {
        EditText name = main.findViewById(R.id.shopper_username);
        // Puts focus on the username field before typing, as a user tapping it would;
        // refusesADecimalUsernameTappedWithNoFieldInFocus covers the case without this step.
        shadowOf(main).setCurrentFocus(name);
        name.setText(user);
        ((EditText) main.findViewById(R.id.shopper_password)).setText(password);
        button().performClick();
        AppHost.settle();
    }
}
