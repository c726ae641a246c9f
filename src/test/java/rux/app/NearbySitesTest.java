/*
 * Starts the main screen with a location fix and checks the listed sites, their order by distance
 * and their logos. It then moves the fix and pulls the list so that it loads again. A second test
 * gives the location permission and a GPS provider but no fix, and expects the alert and a count
 * of zero. NewProcess.reset runs before each test so that static state from an earlier start in
 * the same JVM does not carry over.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The nearby sites, nearest first; pull to refresh; the location alert without a fix. */
@RunWith(RobolectricTestRunner.class)
public class NearbySitesTest {

    @Before
    public void newProcess() {
        NewProcess.reset();
        AppHost.startServer();
    }

    @Test
    public void listsTheNearestFirstAndLoadsThemAgainOnPull() {
        AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        MainActivity activity = AppHost.start(MainActivity.class);
        View page = activity.findViewById(R.id.content_frame);

        // The header comes first, then name, address and distance for each site in rising distance
        // from the fix. Only shown TextViews with text are collected.
        assertEquals(Arrays.asList("Number of stores: 4",
                "Orchard Cafe", "12 Orchard Road, Singapore, 238826, Singapore", "0.22km",
                "Marina Burger", "8 Marina View, Singapore, 018960, Singapore", "0.87km",
                "Riverside Books", "30 River Valley Road, Singapore, 179022, Singapore", "1.24km",
                "Harbour Burger Kiosk", "1 Harbourfront Walk, Singapore, 098585, Singapore", "5.13km"),
                AppHost.shownTexts(page));
        ListView list = activity.findViewById(R.id.nearby_activity_list);
        // Only rows the ListView has laid out are its children, so this checks the logos of the
        // rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView logo = list.getChildAt(i).findViewById(R.id.site_icon);
            // waitFor gives up without failing after its limit; the assertNotNull then reports the
            // missing logo.
            waitFor(logo);
            assertNotNull("logo of row " + i, logo.getDrawable());
        }

        // The user moves to Kota Tinggi and pulls the list down.
        AppHost.giveLocation(1.85, 103.60);
        SwipeRefreshLayout pull = activity.findViewById(R.id.swipe_refresh_layout);
        // The drag only makes the spinner show; the refresh itself is started by hand below.
        pullDown(pull);
        assertTrue("the spinner shows", pull.isRefreshing());
        // Once drawn in place, the spinner calls its listener (Robolectric doesn't draw it here).
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).onRefresh();
        AppHost.settle();

        // The spinner is off after settle, which shows that the load finished.
        assertFalse("the spinner stops", pull.isRefreshing());

        List<String> texts = AppHost.shownTexts(page);
        // At the new fix the count drops to one and the first row is the Kota Tinggi site, so the
        // list was loaded again for the new point.
        assertEquals(texts.toString(), "Number of stores: 1", texts.get(0));
        assertEquals(texts.toString(), "Kota Tinggi Diner", texts.get(1));
    }

    @Test
    public void showsTheLocationAlertWithoutAFix() {
        Context app = RuntimeEnvironment.getApplication();
        // Only the fine permission is granted and no last-known location is set, so start-up finds
        // no fix.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = AppHost.start(MainActivity.class);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location services", shadowOf(alert).getTitle().toString());
        assertEquals("Your location could not be found.", shadowOf(alert).getMessage().toString());
        assertTrue(alert.isShowing());
        assertTrue(AppHost.shownTexts(activity.findViewById(R.id.content_frame)).contains("Number of stores: 0"));
    }

    /** Waits for the logo that the row loads on a thread of its own (10 s at most). */
    private static void waitFor(ImageView logo) {
        // Polls at most 100 times, each time idling the main looper 100 ms and sleeping 100 ms so
        // the loading thread can post its result. After an interrupt the flag is set again, so
        // each later sleep throws at once.
        for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A finger drags down the list from its top and lets go. */
    private static void pullDown(SwipeRefreshLayout layout) {
        long down = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Down at y 10, then a move every 50 px down to 1000 with matching event times, then up at
        // 1000. This is a long downward drag from near the top.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 50; y <= 1000; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
    }
}
