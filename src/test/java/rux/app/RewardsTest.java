/*
 * Opens the rewards page from the drawer and checks redeeming. A reward without a timer leaves the
 * list at once, and a timed one counts down on its detail screen and in the list until it drops
 * out. A reward already gone on the server is refused, and swipes hide and show the banner. The
 * main activity is started on the first openRewards call and reused after that.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

/** The rewards page of the drawer, the reward detail and redeeming, with and without a redeem timer. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * Null until openRewards first runs; JUnit makes a new instance for each test, so each test
     * starts its own app.
     */
    private MainActivity main;

    @Before
    public void newDevice() {
        // deviceId is private, so it is cleared by reflection and the next start reads it afresh.
        // currentServerDate is cleared so that no time carries over from an earlier test.
        ReflectionHelpers.setStaticField(Util.class, "deviceId", null);
        Util.currentServerDate = null;
    }

    @Test
    public void redeemsRewardsAndCountsDownTheTimer() {
        openRewards();
        List<String> texts = AppHost.shownTexts(list());
        assertTrue(texts.toString(), texts.contains("Welcome Cookie") && texts.contains("Welcome Smoothie"));

        // Without a timer the reward leaves the list at once.
        Intent opened = open("Welcome Cookie");
        RewardDetailActivity detail = Robolectric.buildActivity(RewardDetailActivity.class, opened).setup().get();
        assertTrue(AppHost.shownTexts(detail.getWindow().getDecorView()).contains("Welcome Cookie"));
        redeem(detail);
        assertTrue(detail.isFinishing());
        // The detail's result code and intent are handed to main by hand, paired with the intent
        // that started the detail.
        shadowOf(main).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        AppHost.settle();
        texts = AppHost.shownTexts(list());
        assertFalse(texts.toString(), texts.contains("Welcome Cookie"));

        // With a timer the detail counts down, also when the screen is turned.
        ActivityController<RewardDetailActivity> timed =
                Robolectric.buildActivity(RewardDetailActivity.class, open("Welcome Smoothie")).setup();
        redeem(timed.get());
        // recreate rebuilds the detail as a screen turn would; timed.get() afterwards is the new
        // instance.
        timed.recreate();
        AppHost.settle();
        detail = timed.get();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.delete).getVisibility());
        texts = AppHost.shownTexts(detail.getWindow().getDecorView());
        // Matches a shown text of 04:ss or 05:ss between other texts in the list's toString, as in
        // "[..., 04:59, ...]". The countdown therefore reads from 04:00 to 05:59.
        assertTrue(texts.toString(), texts.toString().matches(".*, 0[45]:\\d\\d, .*"));

        // Loaded again, the list shows the countdown of the redeemed reward, and drops it when the time is up.
        openRewards();
        texts = AppHost.shownTexts(list());
        assertFalse(texts.toString(), texts.contains("Welcome Cookie"));
        assertTrue(texts.toString(), texts.contains("Welcome Smoothie") && texts.toString().matches(".*, 0[45]:\\d\\d.*"));
        // 360 s is longer than the largest countdown the regex allows (05:59), so the timer must
        // have run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(360));
        AppHost.settle();
        // The whole page must then hold that one text.
        assertEquals("[No rewards found.]", AppHost.shownTexts(main.findViewById(R.id.content_frame)).toString());
    }

    @Test
    public void aRewardTheServerNoLongerTakesStays() {
        openRewards();
        RewardDetailActivity detail = Robolectric.buildActivity(RewardDetailActivity.class, open("Welcome Cookie")).setup().get();
        // Deleting the reward directly first means the server no longer holds it; the call must
        // succeed.
        assertTrue(WSHelper.deleteReward(detail, Global.currReward)); // redeemed elsewhere meanwhile

        redeem(detail);
        assertFalse(detail.isFinishing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("This reward is not valid."));
    }

    @Test
    public void aSwipeDownBringsBackTheBannerThatASwipeUpHid() {
        openRewards();
        View banner = main.findViewById(R.id.banner);
        // A drag from y 300 up to 50 hides the banner, and the reverse drag from 50 to 300 shows
        // it again.
        swipe(300, 50);
        assertEquals(View.GONE, banner.getVisibility());
        swipe(50, 300);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    private void openRewards() {
        if (main == null) {
            AppHost.startServer();
            AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
            main = AppHost.start(MainActivity.class);
        }
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.reward));
        AppHost.settle();
    }

    private ViewGroup list() {
        return main.findViewById(R.id.reward_list);
    }

    /** Taps the row of the reward with this title; returns the start of the detail screen. */
    private Intent open(String title) {
        // Clicks every row that shows the title, not only the first. The next started activity is
        // returned as the detail screen's intent.
        for (int i = 0; i < list().getChildCount(); i++) {
            if (AppHost.shownTexts(list().getChildAt(i)).contains(title)) {
                list().getChildAt(i).performClick();
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** A finger drags over the reward list from one height to another and lets go. */
    private void swipe(float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        // Three events at x 50: down at fromY, a move halfway at 50 ms, and up at toY at 100 ms.
        list().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Taps Redeem and confirms. */
    private static void redeem(RewardDetailActivity detail) {
        detail.findViewById(R.id.delete).performClick();
        AppHost.settle();
        // The positive button of the latest dialog is the confirmation. Each settle lets the
        // click's work finish first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }
}
