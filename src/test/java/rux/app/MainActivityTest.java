package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndShowsTheNearbySites() {
        AppHost.startServer();
        AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        MainActivity activity = AppHost.start(MainActivity.class);

        List<String> texts = AppHost.shownTexts(activity.findViewById(R.id.content_frame));
        assertTrue(texts.toString(), texts.contains("Number of stores: 4"));
        assertEquals(texts.toString(), 1, texts.indexOf("Orchard Cafe"));
        assertTrue(texts.toString(), texts.indexOf("Marina Burger") < texts.indexOf("Harbour Burger Kiosk"));
    }
}
