/*
 * Starts MainActivity after a fresh process reset and checks that the device user was registered
 * and the nearby sites page is shown. The user id is read from Global.deviceUser and must equal
 * WSHelper.userId, and the welcome rewards fetched for that user show that the server keeps it
 * under the same id. The content frame must then hold NearbySitesFragment with its site list.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rux.app.ui.NearbySitesFragment;
import rux.bom.DeviceUserObject;
import rux.bom.RewardObject;
import rux.misc.Global;
import rux.ws.WSHelper;

/** The start registers the device user with the server and shows the nearby sites. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void newProcess() {
        // Each test starts from the state of a new process.
        NewProcess.reset();
    }

    @Test
    public void registersTheDeviceUserAndShowsTheNearbySites() {
        AppHost.startServer();
        AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        MainActivity activity = AppHost.start(MainActivity.class);

        long id = DeviceUserObject.getId(Global.deviceUser);
        // A registered id must be positive; the message carries the id for a failure.
        assertTrue("device user id " + id, id > 0);
        assertEquals(id, WSHelper.userId);
        // The server keeps the user under that id: it has given it the welcome rewards.
        List<String> rewards = new ArrayList<>();
        // Each reward object's title is read through RewardObject, with the activity as its
        // context.
        for (Object reward : WSHelper.getRewards(activity, false)) {
            rewards.add(RewardObject.getTitle(reward, activity));
        }
        assertTrue(rewards.toString(), rewards.contains("Welcome Cookie") && rewards.contains("Welcome Smoothie"));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NearbySitesFragment);
        List<String> texts = AppHost.shownTexts(activity.findViewById(R.id.content_frame));
        // The page reports the count of sites and lists them by name.
        assertTrue(texts.toString(), texts.contains("Number of stores: 4") && texts.contains("Orchard Cafe"));
    }
}
