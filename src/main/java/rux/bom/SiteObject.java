/*
 * Static helpers that read or write site fields on an object that may be either a SiteDocument or
 * a SiteSummary, so callers can treat both alike. Each helper checks the type with instanceof and
 * forwards to the matching getter. Null or any other type falls through to a default: 0 for
 * numbers, null for names, category-style fields and lists, and "" for address parts and formatted
 * text. getTemplate also turns a summary's template tuple into field names and caches them on that
 * summary. getDefinedValueForKey maps a few fixed keys onto these getters.
 */
package rux.bom;

import java.util.ArrayList;
import java.util.List;

import rux.bom.document.SiteDocument;
import rux.misc.Global;
import rux.ws.Tuple;

public class SiteObject
{
    /**
     * instanceof is false for null, so a null argument returns 0 rather than throwing.
     */
    public static long getSiteId(Object obj)
    {
        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getId();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getId();
        }

        return 0;
    }

    public static long getOrgId(Object obj)
    {
        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getOrgId();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getOrgId();
        }

        return 0;
    }

    /**
     * Returns null, not "", when the object is of neither type, unlike the address-part getters
     * below.
     */
    public static String getSiteName(Object obj)
    {
        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getName();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getName();
        }

        return null;
    }

    public static String getDisplayAddress(Object obj)
    {
        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getDisplayAddress();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getDisplayAddress();
        }

        return null;
    }

    public static long getDistance(Object obj)
    {
        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getDistance();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getDistance();
        }

        return 0;
    }

    /**
     * A SiteDocument supplies its own list; for a SiteSummary the list is built once from its
     * template tuple and cached on the summary, so later calls return the same list object.
     */
    public static List<String> getTemplate(Object obj)
    {
        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getTemplate() ;
        }else
        if(obj instanceof SiteSummary)
        {
            SiteSummary site = ((SiteSummary)obj);

            // Only the first call builds the list; a later change to the template tuple is not
            // picked up.
            if(site.getTemplateList() == null)
            {
                Tuple templateTuple = site.getTemplate();
                List<String> fields = new ArrayList<String>();
                int size = templateTuple.countElems();
                // Each element's symbol is compared with the known address symbols, and an element
                // matching none is skipped, so the list can be shorter than the tuple. For
                // example, elements with STREET_SYM, an unmatched symbol and PHONE_SYM give
                // ["street", "phone"].
                for (int f = 0; f < size; f++)
                {
                    Tuple fieldTuple = templateTuple.getElemByIndex(f);
                    if (fieldTuple.getSymbolVal().equals(Global.ADDRESS_SYM)) {
                        fields.add("address");
                    } else if (fieldTuple.getSymbolVal().equals(Global.STREET_SYM)) {
                        fields.add("street");
                    } else if (fieldTuple.getSymbolVal().equals(Global.TOWN_SYM)) {
                        fields.add("town");
                    } else if (fieldTuple.getSymbolVal().equals(Global.STATE_SYM)) {
                        fields.add("state");
                    } else if (fieldTuple.getSymbolVal().equals(Global.PCODE_SYM)) {
                        fields.add("pcode");
                    } else if (fieldTuple.getSymbolVal().equals(Global.COUNTRY_SYM)) {
                        fields.add("country");
                    } else if (fieldTuple.getSymbolVal().equals(Global.PHONE_SYM)) {
                        fields.add("phone");
                    } else if (fieldTuple.getSymbolVal().equals(Global.ASSIGNMENT_NUM_SYM)) {
                        fields.add("assignmentNumber");
                    }
                }

                // Even an empty list counts as built, since the check above tests only for null.
                site.setTemplateList(fields);

            }

            return site.getTemplateList() ;
        }

        return null;
    }

    /**
     * Unmatched objects give an empty string rather than null.
     */
    public static String formatAddress(Object obj)
    {
        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).formatAddress();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).formatAddress();
        }
        return "";
    }

    /**
     * For a SiteSummary, only partName is passed on to UserFactory, with no reference to the site.
     */
    public static String formatAddressPart(Object obj,String partName)
    {
        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).formatAddressPart(partName);
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).formatAddressPart(partName);
        }
        return "";
    }

    public static String getStreet(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getStreet() ;
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getStreet() ;
        }
        return "";
    }

    public static String getTown(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getTown() ;
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getTown() ;
        }
        return "";
    }

    public static String getState(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getState() ;
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getState() ;
        }
        return "";
    }

    public static String getPostCode(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getPostCode() ;
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getPostCode() ;
        }

        return "";
    }

    public static String getPhone(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getPhone();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getPhone() ;
        }

        return "";
    }

    public static String getCountry(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getCountry();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getCountry() ;
        }

        return "";
    }

    public static String getAssignmentNoString(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getAssignmentNoString();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getAssignmentNoString() ;
        }

        return "";
    }

    /**
     * Any other type is ignored without error; a SiteSummary stores the value in its tuple under
     * displayAddress.
     */
    public static void setDisplayAddress(Object obj,String address)
    {
        if(obj instanceof SiteDocument)
        {
            ((SiteDocument)obj).setDisplayAddress(address) ;
        }else
        if(obj instanceof SiteSummary)
        {
            ((SiteSummary)obj).setDisplayAddress(address) ;
        }
    }

    /**
     * Numeric form of the assignment number; getAssignmentNoString reads the same key as a string
     * for a SiteSummary.
     */
    public static long getAssignmentNumber(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getAssignmentNumber() ;
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getAssignmentNumber() ;
        }

        return 0;
    }
    /**
     * For a SiteSummary this reads the "level1" key.
     */
    public static String getBinaryData(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getBinaryData();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getBinaryData() ;
        }

        return "";
    }
    public static String getCategory(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getCategory();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getCategory() ;
        }

        return null;
    }
    public static String getType(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getType();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getType() ;
        }

        return null;
    }
    public static String getGroup(Object obj) {

        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getGroup();
        }else
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getGroup() ;
        }

        return null;
    }

    /**
     * Maps the exact, case-sensitive keys "category", "type", "group" and "level1" (which reads
     * getBinaryData) to their getters; any other key returns null. A null key throws
     * NullPointerException, because equals is called on it.
     */
    public static String getDefinedValueForKey(Object visit,String key)
    {
        if(key.equals("category"))
        {
            return SiteObject.getCategory(visit);
        }else
        if(key.equals("type"))
        {
            return SiteObject.getType(visit);
        }else
        if(key.equals("group"))
        {
            return SiteObject.getGroup(visit);
        }else
        if(key.equals("level1"))
        {
            return SiteObject.getBinaryData(visit);
        }
        return null;
    }

    /**
     * A SiteSummary builds a new OpenHours around its openHours tuple on each call.
     */
    public static OpenHours getOpenHours(Object obj)
    {
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getOpenHours();
        }else
        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getOpenHours();
        }

        return null;
    }

    /**
     * True when the string holds a '1' anywhere; for example "0010000" counts as open and
     * "0000000" does not. A null dayMap throws NullPointerException.
     */
    public static boolean checkOpen(String dayMap) {
        if (dayMap.contains("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Coordinates come only from a SiteSummary, as strings from its "lat" and "lng" keys; a
     * SiteDocument gives null.
     */
    public static String getLatitude(Object obj)
    {
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getLatitude();
        }

        return null;
    }

    public static String getLongitude(Object obj)
    {
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getLongitude();
        }

        return null;
    }

    /**
     * For a SiteSummary the result is a fresh list on every call, so changes made to it are not
     * kept.
     */
    public static List<SiteCampaign> getSiteCampaigns(Object obj)
    {
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).getSiteCampaigns();
        }
        else
        if(obj instanceof SiteDocument)
        {
            return ((SiteDocument)obj).getSiteCampaigns();
        }

        return null;
    }

    /**
     * Only a SiteSummary can form a group; other types give null.
     */
    public static SiteGroup asGroup(Object obj, String groupName)
    {
        if(obj instanceof SiteSummary)
        {
            return ((SiteSummary)obj).asSiteGroup(groupName);
        }

        return null;
    }
}
