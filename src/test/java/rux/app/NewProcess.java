package rux.app;

import java.lang.reflect.Field;

import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * Sets the app's static state that the start-up reads back to what a new process of the app has,
 * for a test class that starts the app more than once in one JVM.
 */
final class NewProcess {

    private NewProcess() {
    }

    /**
     * Any static field that start-up reads belongs here; one left out carries over from the
     * previous start.
     */
    static void reset() {
        Global.deviceUser = null;
        Global.shopper = null;
        Global.hasInitShopper = false;
        WSHelper.userId = 0;
        Global.selectedVersion = "";
        Global.custVersion = "";
        Global.CAMP_TYPE = Global.CAMP_CUST_SAT;
        Global.CLIENT = Global.ACTIVE_CLIENT;
        Util.location = null;
        Util.siteListLoadedFirstTime = false;
        try {
            // read back from the device's preferences on the next call
            Field deviceId = Util.class.getDeclaredField("deviceId");
            deviceId.setAccessible(true);
            deviceId.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test at once instead of leaving stale state.
            throw new AssertionError(e);
        }
    }
}
