/*
 * Holds a site summary together with the campaign list built from it at creation.
 */
package rux.bom;

import java.util.List;

public class SiteGroup
{
	public SiteGroup(String groupName, SiteSummary site)
	{
        // The list is built once here from the summary's siteCamps array.
        this.siteCamps = site.getSiteCampaigns();
        this.site = site;
	}

	List<SiteCampaign> siteCamps;
    SiteSummary site;

	public List<SiteCampaign> getSiteCamps()
	{
		return siteCamps;
	}
}
