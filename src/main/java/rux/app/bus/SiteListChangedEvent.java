/*
 * Carries a list of SiteSummary objects; getSites returns the same list reference given to the
 * constructor.
 */
package rux.app.bus;

import java.util.List;

import rux.bom.SiteSummary;

public class SiteListChangedEvent {
    List<SiteSummary> mSites;

    public SiteListChangedEvent(List<SiteSummary> sites) {
        mSites = sites;
    }

    public List<SiteSummary> getSites() {
        return mSites;
    }
}
