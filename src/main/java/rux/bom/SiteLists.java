/*
 * Fetches the sites near the device's current location from the web service, keeps them in a
 * static field and posts the new list on the event bus. The version sent is the shopper type for a
 * field agent; otherwise it is the selected version when not in promo mode and a client is set;
 * else it stays null.
 */
package rux.bom;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import java.util.List;

import rux.app.bus.BusProvider;
import rux.app.bus.SiteListChangedEvent;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class SiteLists
{
	private static List<SiteSummary> sites;

	public static List<SiteSummary> getNearbySitesAndCache(Activity activity)
	{
		Location location = Util.getLocation(activity);
        String version = null;

        if(Global.isFieldAgent())
        {
            version = Global.shopper.getShopperType();
        }else
        if(!Global.isPromo() && !Global.ACTIVE_CLIENT.equals("")) {
            version = Global.selectedVersion;
        }

		sites = WSHelper.getNearbySites(activity, location, version);

        try
        {

            // A RuntimeException from posting is logged and swallowed, so the fetched list is
            // still returned.
            BusProvider.getInstance().post(new SiteListChangedEvent(sites));
        }catch(RuntimeException e)
        {
            Log.d("onSiteListChanged",e.getMessage());
        }

		return sites;
	}
}
