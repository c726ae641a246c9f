/*
 * Wraps one Couchbase Lite site document and reads its properties on demand, returning 0, "" or
 * false when a property is absent, and passing most text fields through Util.decode. Some state
 * does not come from the document: callers set the distance, the display address and the campaign
 * list, and a parsed template list is cached. compareTo uses the caller-set distance, so sorting
 * puts the nearest site first. getOpenHours and getSiteCampaigns repackage data into Tuple trees
 * for the OpenHours and SiteCampaign constructors. getSingleSite loads a site by building its
 * document id from the numeric site id.
 */
package rux.bom.document;

import android.app.Activity;

import com.couchbase.lite.Document;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

import rux.app.Application;
import rux.bom.OpenHours;
import rux.bom.SiteCampaign;
import rux.bom.UserFactory;
import rux.misc.Util;
import rux.ws.Tuple;

public class SiteDocument implements Comparable {

    /**
     * Cache for getTemplate. Null means the list has not been parsed yet or there is no template
     * property, so parsing is tried again on the next call; setTemplate replaces it directly.
     */
    public List<String> template = null;

    /**
     * Backing document: every getter calls getProperty on it each time instead of copying values
     * at construction.
     */
    Document site;
    public String displayAddress;
    /**
     * Not read from the document; it is set through setDistance and is the only key compareTo
     * uses.
     */
    public long distance;
    /**
     * Stays null until setSiteCampaigns is called, and getSiteCampaigns iterates it.
     */
    public List<CampaignDocument> siteCampaigns;

    public SiteDocument(Document site) {
        super();
        this.site = site;
    }

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a SiteDocument throws ClassCastException. With distances 300
        // and 1200 this returns -1, so ascending sorts list nearer sites first.
        SiteDocument s = (SiteDocument) o;

        if (getDistance() > s.getDistance()) {
            return 1;
        }

        if (getDistance() < s.getDistance()) {
            return -1;
        }

        return 0;
    }

    public long getId() {
        // Going through toString accepts both a numeric and a string property (42 or "42" gives
        // 42). A missing property gives 0, and text such as "42.0" makes parseLong throw
        // NumberFormatException.
        Object id = site.getProperty("siteId");
        return id != null ? Long.parseLong(id.toString()) : 0;
    }

    public long getOrgId() {
        Object id = site.getProperty("orgId");
        return id != null ? Long.parseLong(id.toString()) : 0;
    }

    public String getName() {
        // A missing property and an UnsupportedEncodingException from Util.decode both end at the
        // empty string below.
        Object name = site.getProperty("name");
        if (name != null) {
            try {
                return Util.decode(name.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }

        return "";
    }

    public String getSearchtext() {
        Object stext = site.getProperty("searchtext");
        if (stext != null) {
            try {
                return Util.decode(stext.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }

        return "";
    }

    public long getDistance() {
        return this.distance;
    }

    public double getLatitude() {
        // Parses the property's text, e.g. "-33.86" gives -33.86. A missing value gives 0, and
        // non-numeric text throws NumberFormatException.
        Object latitude = site.getProperty("lat");
        if (latitude != null) {
            return new Double(latitude.toString());
        }

        return 0;
    }

    public double getLongitude() {
        Object longitude = site.getProperty("lng");
        if (longitude != null) {
            return new Double(longitude.toString());
        }

        return 0;
    }

    public String getGeo3() {
        return DocUtil.getString(site, "geo3");
    }

    public String getGeo5() {
        return DocUtil.getString(site, "geo5");
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    /**
     * Takes a raw List with no element check; getSiteCampaigns later treats each element as a
     * CampaignDocument.
     */
    public void setSiteCampaigns(List cmps) {
        siteCampaigns = cmps;
    }

    public List<String> getTemplate() {
        // Parses the stored JSON array once and caches it: the text ["a","b"] becomes the list [a,
        // b].
        if (template == null) {
            Object templateObj = site.getProperty("template");
            if (templateObj != null) {
                // The list is assigned before parsing, so after a JSONException the elements added
                // so far stay cached and parsing is not retried.
                template = new ArrayList();
                String templateJsonStr = templateObj.toString();
                try {
                    JSONArray arr = new JSONArray(templateJsonStr);
                    for (int i = 0; i < arr.length(); i++) {
                        template.add(arr.getString(i));
                    }
                } catch (JSONException e) {
                }
            }
        }
        return template;
    }

    public String getPhone() {
        Object phone = site.getProperty("phone");
        if (phone != null) {
            return phone.toString();
        }
        return "";
    }

    public String getStreet() {
        Object street = site.getProperty("street");
        if (street != null) {
            try {
                return Util.decode(street.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public String getTown() {
        Object town = site.getProperty("town");
        if (town != null) {
            try {
                return Util.decode(town.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public String getState() {
        Object state = site.getProperty("state");
        if (state != null) {
            try {
                return Util.decode(state.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public String getPostCode() {
        Object postCode = site.getProperty("pcode");
        if (postCode != null) {
            try {
                return Util.decode(postCode.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public String getCountry() {
        Object country = site.getProperty("country");
        if (country != null) {
            try {
                return Util.decode(country.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public String formatAddress() {
        // UserFactory builds the text from this document's getters.
        return UserFactory.formatAddress(this);
    }

    public String formatAddressPart(String part) {
        return UserFactory.formatAddressPart(part);
    }

    public void setDisplayAddress(String address) {
        displayAddress = address;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public int getAssignmentNumber() {
        // Parsed with parseInt; a missing property gives 0.
        Object assignmentNumber = site.getProperty("assignmentNumber");
        if (assignmentNumber != null) {
            return Integer.parseInt(assignmentNumber.toString());
        }
        return 0;
    }

    public String getAssignmentNoString() {
        return "";
    }

    public void setTemplate(List<String> template) {
        this.template = template;
    }

    public String getBinaryData() {
        // Reads the "level1" property and decodes it like the other text fields.
        Object binaryData = site.getProperty("level1");
        if (binaryData != null) {
            try {
                return Util.decode(binaryData.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }

        return "";
    }

    public String getCategory() {
        Object category = site.getProperty("category");
        if (category != null) {
            try {
                return Util.decode(category.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public String getType() {
        Object type = site.getProperty("type");
        if (type != null) {
            try {
                return Util.decode(type.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public String getGroup() {
        Object group = site.getProperty("group");
        if (group != null) {
            try {
                return Util.decode(group.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    public OpenHours getOpenHours() {
        // TreeMap iterates keys alphabetically (fri, mon, sat, sun, thu, tue, wed), not in weekday
        // order. A day with no property still gets a Tuple, holding null.
        Map<String, Object> prop = new TreeMap<String, Object>();
        String[] days = new String[] { "mon", "tue", "wed", "thu",
                "fri", "sat", "sun" };
        for (String day : days) {
            Object hours = site.getProperty(day);

            Tuple t = new Tuple(day, "String", hours);
            prop.put(day, t);
        }
        Tuple openingHr = new Tuple("openHours", "rux.bom.OpeningHours", prop);
        return new OpenHours(openingHr);
    }

    public List<String> getSiteCamps() {
        return DocUtil.getListOfString(site, "siteCamps");
    }

    public List<SiteCampaign> getSiteCampaigns() {
        List<SiteCampaign> scs = new ArrayList();
        // Throws NullPointerException if setSiteCampaigns was never called. Each campaign becomes
        // a map with a null id, its campId and name, and this site's siteId.
        for (CampaignDocument c : this.siteCampaigns) {
            Map prop = new TreeMap();

            Tuple t = new Tuple("id", "int", null);
            prop.put("id", t);

            t = new Tuple("campId", "int", String.valueOf(c.getId()));
            prop.put("campId", t);

            t = new Tuple("name", "string", String.valueOf(c.getName()));
            prop.put("name", t);

            t = new Tuple("siteId", "int", String.valueOf(getId()));
            prop.put("siteId", t);

            Tuple s = new Tuple("elem", "rux.bom.SiteCampaign", prop);
            SiteCampaign sc = new SiteCampaign(s);
            scs.add(sc);
        }
        return scs;
    }

    public boolean getSuspended() {
        return DocUtil.getBoolean(site, "suspended");
    }

    public boolean getExclusive() {
        return DocUtil.getBoolean(site, "exclusive");
    }

    public static SiteDocument getSingleSite(Activity act, Long siteId) {
        Application app = (Application) act.getApplication();
        // Site 17 maps to the document id "site_17" in the application's database.
        String siteDocId = "site_" + siteId;
        Document doc = app.getDatabase().getDocument(siteDocId);

        return new SiteDocument(doc);
    }
}
