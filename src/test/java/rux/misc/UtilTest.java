package rux.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import rux.bom.SiteSummary;
import rux.ws.Tuple;

/** The rules of rux.misc.Util that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal.getTime();
    }

    @Test
    public void dateArithmetic() {
        // Whole days: one minute short of two days is one.
        assertEquals(1, Util.getDaysBetweenDates(at(2024, 1, 10, 10, 0), at(2024, 1, 12, 9, 59)));
        // Calendar months: the last day of one month to the first of the next is one.
        assertEquals(1, Util.getMonthsBetweenDates(at(2024, 1, 31, 23, 0), at(2024, 2, 1, 0, 30)));
        assertEquals(13, Util.getMonthsBetweenDates(at(2023, 12, 5, 0, 0), at(2025, 1, 5, 0, 0)));
        // A reward counts as expired the day after its expiry day.
        assertEquals(at(2024, 3, 1, 8, 0), Util.addDays(at(2024, 2, 29, 8, 0), 1));
        assertEquals(at(2024, 2, 29, 0, 0), Util.dateToDate(at(2024, 2, 29, 17, 45)));
        // The monthly reward limits read a Date.toString() whatever the reward's format.
        String submitted = at(2024, 2, 29, 17, 45).toString();
        assertEquals(2, Util.getMonthPartFromDateString(submitted, "dd MMM yyyy"));
        assertEquals(2024, Util.getYearPartFromDateString(submitted, "dd MMM yyyy"));
    }

    @Test
    public void receiptCheck() {
        assertTrue(Util.isValidReceipt("RCPT2345"));
        assertFalse(Util.isValidReceipt("RCPT 2345"));
        assertFalse(Util.isValidReceipt("RCPT-2345"));
        assertFalse(Util.isValidReceipt(""));
    }

    @Test
    public void favouritesAreKeptInThePreferences() {
        Context app = RuntimeEnvironment.getApplication();
        Util.addFavouriteSite(app, site(103));
        Util.addFavouriteSite(app, site(101));
        Util.addFavouriteSite(app, site(103));
        Util.deleteFavouriteSite(app, site(102));

        Global.favouriteSites = new ArrayList<String>();
        Util.getFavouriteSitesFromMem(app);
        assertEquals(Arrays.asList("103", "101"), Global.favouriteSites);

        Util.deleteFavouriteSite(app, site(103));
        Util.getFavouriteSitesFromMem(app);
        assertEquals(Collections.singletonList("101"), Global.favouriteSites);
    }

    private static SiteSummary site(long id) {
        Tuple site = Tuple.createClassObjectTuple("rux.bom.SiteSummary");
        site.putElem(new Tuple("id", "int", id));
        return new SiteSummary(site);
    }
}
