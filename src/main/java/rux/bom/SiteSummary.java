/*
 * Wraps a site's tuple and reads its fields by key, with address parts taken from the nested
 * address tuple by the symbol constants in Global. Sites sort by name, then by the address string.
 * A field-name template list is held outside the tuple; SiteObject.getTemplate fills it on first
 * use. The campaigns and opening hours are re-wrapped from the tuple on every call.
 */
package rux.bom;

import java.util.ArrayList;
import java.util.List;

import rux.misc.Global;
import rux.ws.BomTuple;
import rux.ws.Tuple;

public class SiteSummary extends BomTuple implements Comparable<SiteSummary>
{
	/**
	 * Stays null until SiteObject.getTemplate builds and stores the list; null means not yet
	 * built.
	 */
	List<String> templateList = null;

	public SiteSummary(Tuple objectTuple)
	{
		this.tuple = objectTuple;
	}

	public long getId()
	{
		return tuple.getElemByKey("id").getIntVal();
	}

	public long getOrgId()
	{
		return tuple.getElemByKey("orgId").getIntVal();
	}

	public String getName()
	{
		return tuple.getElemByKey("name").getStringVal();
	}

	public Tuple getAddress()
	{
		return tuple.getElemByKey("address");
	}

	public long getDistance()
	{
		// The tuple's integer value is widened to long.
		return tuple.getElemByKey("distance").getIntVal() ;
	}

	public long getAssignmentNumber()
	{
		return tuple.getElemByKey("assignmentNumber").getIntVal() ;
	}

	/**
	 * Same key as getAssignmentNumber, read as a string.
	 */
	public String getAssignmentNoString()
    {
        return tuple.getElemByKey("assignmentNumber").getStringVal() ;
    }

	public Tuple getTemplate()
	{
		return tuple.getElemByKey("template") ;
	}

	public String getPhone()
	{
		return tuple.getElemByKey("phone").getStringVal();
	}

	/**
	 * The nested address tuple is keyed by Global symbol constants, not by plain names like
	 * "street".
	 */
	public String getStreet() {
		return this.getAddress().getElemByKey(Global.STREET_SYM).getStringVal();
	}

	public String getTown() {
		return this.getAddress().getElemByKey(Global.TOWN_SYM).getStringVal();
	}

	public String getState() {
		return this.getAddress().getElemByKey(Global.STATE_SYM).getStringVal();
	}

	public String getPostCode() {
		return this.getAddress().getElemByKey(Global.PCODE_SYM).getStringVal();
	}

	public String getCountry() {
		return this.getAddress().getElemByKey(Global.COUNTRY_SYM).getStringVal();
	}

	public String formatAddress()
	{
		return UserFactory.formatAddress(this);
	}

	public String formatAddressPart(String part)
	{
		return UserFactory.formatAddressPart(part);
	}

	public String getString()
	{
		return tuple.getElemByKey("id").getStringVal();
	}

	/**
	 * Ties on name fall back to the address tuple's string value, so two sites with the same name
	 * and address compare equal; "Alpha" against "Beta" gives a negative result without touching
	 * addresses.
	 */
	@Override
	public int compareTo(SiteSummary another)
	{
		int result = this.getName().compareTo(another.getName());
		
		if(result == 0)
		{
			return this.getAddress().getStringVal().compareTo(another.getAddress().getStringVal());
		}
		
		return result;
	}

	public String getDisplayAddress()
	{
		return tuple.getElemByKey("displayAddress").getStringVal() ;
	}

	public void setDisplayAddress(String address)
	{
		// Stored as a string element under displayAddress, which is the key getDisplayAddress
		// reads.
		tuple.putElem(new Tuple("displayAddress", "string", address));
	}

	public void setTemplateList(List<String> templateList)
	{
		this.templateList = templateList;
	}

	public List<String> getTemplateList()
	{
		return templateList;
	}

	public String getBinaryData()
	{
		return tuple.getElemByKey("level1").getStringVal() ;
	}
	public String getCategory()
	{
		return tuple.getElemByKey("category").getStringVal() ;
	}
	public String getType()
	{
		return tuple.getElemByKey("type").getStringVal() ;
	}
	public String getGroup()
	{
		return tuple.getElemByKey("group").getStringVal() ;
	}

	public OpenHours getOpenHours()
	{
		// Each call wraps the openHours element in a new OpenHours.
		return new OpenHours(tuple.getElemByKey("openHours"));
	}

    public String getLatitude()
    {
        return tuple.getElemByKey("lat").getStringVal() ;
    }

    public String getLongitude()
    {
        return tuple.getElemByKey("lng").getStringVal() ;
    }

    public List<SiteCampaign> getSiteCampaigns()
    {
        // Each call builds new SiteCampaign wrappers over the elements of the siteCamps array; an
        // element that is not a Tuple throws ClassCastException.
        ArrayList<Object> list = tuple.getElemByKey("siteCamps").getArray() ;
        List<SiteCampaign> siteCampaigns = new ArrayList<SiteCampaign>();
        for (Object obj : list)
        {
            Tuple objTuple = (Tuple)obj;
            SiteCampaign siteCampaign = new SiteCampaign(objTuple);
            siteCampaigns.add(siteCampaign);
        }
        return siteCampaigns;
    }

    public SiteGroup asSiteGroup(String groupName)
    {
        return new SiteGroup(groupName, this);
    }

	public static List<Integer> getSavedSiteIds()
	{
		return null;
	}
}
