// A stand-in for the app's server (the JavaGram SOAP service): answers the operations authenticate,
// methodCall and downloadFile from the data set, computing each answer from the request, and keeps
// what the app sends (device users, surveys, answers, rewards, shopper sessions, notifications) in
// memory while it runs.
package server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import server.DataSet.Campaign;
import server.DataSet.RewardTemplate;
import server.DataSet.Site;
import server.Wire.Item;
import server.Wire.Out;
import server.Wire.Request;

final class Service {
    /** An answer the app gets as an error document. */
    static final class Fault extends Exception {
        private static final long serialVersionUID = 1L;

        Fault(String message) {
            super(message);
        }
    }

    static final class User {
        long id;
        String androidId;
        String deviceId;
        String platform;
        String client;
        Long versionCode;
        String name = "";
        String country = "";
        String state = "";
        String mobile = "";
        String email = "";
        String contact = "";
        String language = "";
        long lcid;
        long cc;
    }

    static final class Survey {
        long id;
        long campId;
        long siteId;
        long userId;
        long lcid;
        String username;
        String ipAddr;
        Date saveDate;
        boolean submitted;
        String deviceId;
        String shopperCode;
        final Map<String, String> answers = new LinkedHashMap<>();
    }

    static final class Reward {
        long id;
        RewardTemplate t;
        long userId;
        String siteName;
        Date start;
        Date expiry;
        boolean redeemed;
        Date redeemedAt;
    }

    static final class Attachment {
        long id;
        long orgId;
        String tag;
        String ext;
        String path;
        byte[] bytes; // null for a file of the data set
    }

    static final class Visit {
        String deviceId;
        long siteId;
        long campId;
        Date at;
    }

    private final DataSet ds;
    private final Set<String> tokens = new HashSet<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Survey> surveys = new HashMap<>();
    private final Map<Long, Reward> rewards = new LinkedHashMap<>();
    private final Map<Long, Attachment> attachments = new LinkedHashMap<>();
    private final Set<String> usedReceipts = new HashSet<>();
    private final Map<String, String> shopperSessions = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<Visit> visits = new ArrayList<>();
    private long nextUserId = 4001;
    private long nextSurveyId = 88001;
    private long nextRewardId = 9001;
    private long nextAttachmentId = 1;

    Service(DataSet ds) throws Exception {
        this.ds = ds;
        try (Stream<Path> files = Files.list(ds.dir.resolve("images"))) {
            for (Path p : files.filter(f -> f.toString().endsWith(".png")).sorted().collect(Collectors.toList())) {
                Attachment a = new Attachment();
                a.id = nextAttachmentId++;
                String base = p.getFileName().toString().replace(".png", "");
                String[] parts = base.split("-");
                a.tag = parts[0];
                a.orgId = parts.length > 1 && parts[1].matches("\\d+") && "logo".equals(a.tag) ? Long.parseLong(parts[1]) : 0;
                a.ext = "png";
                a.path = "images/" + p.getFileName();
                attachments.put(a.id, a);
            }
        }
    }

    /** One SOAP operation with its properties; the text that goes into the reply's return element. */
    synchronized String soap(String op, Map<String, String> props) {
        String result;
        String what = op;
        if ("authenticate".equals(op)) {
            if (ds.settings.getProperty("ws.username").equals(props.get("username"))
                    && ds.settings.getProperty("ws.password").equals(props.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                result = token;
            } else {
                result = Wire.error("0", "invalid web service user name or password");
            }
        } else if ("methodCall".equals(op)) {
            String call = props.get("call");
            String id = Wire.requestId(call);
            if (props.get("client") == null || !tokens.contains(props.get("client"))) {
                result = Wire.error(id, "unauthenticated");
            } else {
                try {
                    Request r = Wire.parse(call);
                    what = r.cls + "." + r.method + args(r);
                    result = Wire.response(r.id, call(r));
                } catch (Fault f) {
                    result = Wire.error(id, f.getMessage());
                } catch (Exception e) {
                    result = Wire.error(id, "bad request: " + e);
                }
            }
        } else if ("downloadFile".equals(op)) {
            what = op + " " + props.get("relPath");
            result = props.get("client") == null || !tokens.contains(props.get("client"))
                    ? Wire.error("0", "unauthenticated") : download(props.get("relPath"));
        } else {
            result = Wire.error("0", "unknown operation " + op);
        }
        String shown = result.startsWith("<response") && result.length() > 200 ? result.substring(0, 200) + "..." : result;
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + what + " -> "
                + ("downloadFile".equals(op) && !result.startsWith("<") ? result.length() + " Base64 chars" : shown));
        return result;
    }

    private static String args(Request r) {
        StringBuilder sb = new StringBuilder("(");
        for (Item a : r.args) {
            String v = a.kids == null ? a.text() : "{" + a.type + "}";
            sb.append(sb.length() > 1 ? ", " : "").append(v != null && v.length() > 40 ? v.substring(0, 40) + "..." : v);
        }
        return sb.append(')').toString();
    }

    private Out call(Request r) throws Fault {
        switch (r.cls + "." + r.method) {
            case "rux.bom.DeviceUser.findByDeviceId": return findByDeviceId(r);
            case "rux.bom.DeviceUser.persist": return persist(r);
            case "rux.bom.DeviceUser.checkDeviceVersion": return checkDeviceVersion(r);
            case "rux.bom.Site.searchSites": return searchSites(r);
            case "rux.bom.Site.findSitesByIdsInclSiteTemplate": return findSitesByIds(r);
            case "rux.bom.Site.checkSurveyRules": return checkSurveyRules(r);
            case "rux.bom.Campaign.getSiteCampaigns": return getSiteCampaigns(r);
            case "rux.bom.Campaign.authenticate": return authenticateCampaign(r);
            case "rux.bom.SurveyProxy.newSurveyOffline": return newSurvey(r);
            case "rux.bom.SurveyProxy.loadSurvey": return loadSurvey(r);
            case "rux.bom.SurveyProxy.validateReceipt": return validateReceipt(r);
            case "rux.bom.SurveyProxy.submitSurveyOffline": return submitSurvey(r);
            case "rux.bom.SurveyProxy.getServerTime": return new Out().num("return", System.currentTimeMillis());
            case "rux.bom.Reward.findByUserId": return findRewards(r);
            case "rux.bom.Reward.deleteById": return redeem(r);
            case "rux.bom.RewardType.retrieveImage": return rewardTypeImage(r);
            case "rux.bom.Attachment.findAndRetrieve": return findAttachment(r);
            case "rux.bom.Attachment.retrieveById": return attachmentPath(r);
            case "rux.bom.Attachment.deleteById": return deleteAttachment(r);
            case "rux.shopperbom.ShopperInformation.authenticateShopperLogin": return shopperLogin(r);
            case "rux.bom.DeviceShopper.initDeviceShopper": return deviceShopper(r);
            case "rux.bom.DeviceShopper.logout":
                return new Out().bool("return", shopperSessions.remove(String.valueOf(r.arg(0).text())) != null);
            case "rux.bom.RedeemMessage.getCurrentMessageVersionWithLcid": return text("RedeemMessage", r);
            case "rux.bom.TnC.getCurrentTnCVersionWithLcid": return text("TnC", r);
            case "rux.bom.Faq.getCurrentFaqVersionWithLcid": return text("Faq", r);
            case "rux.bom.UserGuide.getCurrentUserGuideWithLcid": return userGuide(r);
            case "rux.bom.Notification.saveNotificationReceivedDate": return saveNotification(r);
            default: throw new Fault("unknown method " + r.cls + "." + r.method);
        }
    }

    // ---- device users

    private Out findByDeviceId(Request r) throws Fault {
        String androidId = r.arg(0).text();
        String deviceId = r.arg(3).text();
        if (isEmpty(deviceId) && isEmpty(androidId)) {
            throw new Fault("a device id is needed");
        }
        User u = null;
        for (User c : users.values()) {
            if (!isEmpty(deviceId) ? deviceId.equals(c.deviceId) : androidId.equals(c.androidId)) {
                u = c;
            }
        }
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.androidId = androidId;
            u.deviceId = deviceId;
            users.put(u.id, u);
            for (String t : DataSet.list(ds.settings.getProperty("newUserRewards", "").replace(',', ';'))) {
                RewardTemplate rt = ds.rewards.get(Long.parseLong(t));
                issue(rt, u.id, ds.orgs.get(rt.orgId).name);
            }
        }
        u.platform = r.arg(1).text();
        u.versionCode = r.arg(2).asLong();
        u.client = r.arg(5).text();
        return user(u);
    }

    private static Out user(User u) {
        return new Out().open("return", "rux.bom.DeviceUser").num("id", u.id).num("deviceUserId", u.id)
                .str("name", u.name).str("country", u.country).str("state", u.state).str("mobile", u.mobile)
                .str("email", u.email).str("contact", u.contact).str("language", u.language).num("lcid", u.lcid)
                .num("cc", u.cc).bool("suspended", false).str("eStartDate", "").str("eEndDate", "").str("orgId", "0")
                .close("return");
    }

    private Out persist(Request r) throws Fault {
        Item o = r.self != null ? r.self : r.arg(0);
        User u = o.field("id") == null ? null : users.get(o.field("id").asLong());
        if (u == null) {
            throw new Fault("unknown device user");
        }
        u.name = fieldText(o, "name", u.name);
        u.country = fieldText(o, "country", u.country);
        u.state = fieldText(o, "state", u.state);
        u.mobile = fieldText(o, "mobile", u.mobile);
        u.email = fieldText(o, "email", u.email);
        u.contact = fieldText(o, "contact", u.contact);
        u.language = fieldText(o, "language", u.language);
        if (o.field("lcid") != null && o.field("lcid").asLong() != null) {
            u.lcid = o.field("lcid").asLong();
        }
        if (o.field("cc") != null && o.field("cc").asLong() != null) {
            u.cc = o.field("cc").asLong();
        }
        return new Out().bool("return", true);
    }

    private static String fieldText(Item o, String name, String old) {
        Item f = o.field(name);
        if (f == null) {
            return old;
        }
        String v = f.flat();
        return v == null ? "" : v;
    }

    private Out checkDeviceVersion(Request r) {
        long version = r.arg(1).asLong() == null ? 0 : r.arg(1).asLong();
        long minimum = Long.parseLong(ds.settings.getProperty("version.minimum", "0"));
        long latest = Long.parseLong(ds.settings.getProperty("version.latest", "0"));
        return new Out().num("return", version < minimum ? 1L : version < latest ? 2L : 0L);
    }

    // ---- sites and campaigns

    private Out searchSites(Request r) throws Fault {
        Long client = r.arg(0).asLong();
        String keyword = r.arg(1).text() == null ? "" : r.arg(1).text().trim().toLowerCase();
        Double lat = r.arg(2).asDouble();
        Double lng = r.arg(3).asDouble();
        Long max = r.arg(6).asLong();
        Long maxDistance = r.arg(7).asLong();
        if (lat == null || lng == null) {
            throw new Fault("a location is needed");
        }
        List<Object[]> found = new ArrayList<>();
        for (Site s : ds.sites.values()) {
            if (client != null && !String.valueOf(client).equals(ds.orgs.get(s.orgId).client) && client != s.orgId) {
                continue;
            }
            if (!keyword.isEmpty() && (campaignsAt(s.id, null).isEmpty() || !String.join(" ", s.name, s.street, s.town,
                    s.state, s.pcode, s.country).toLowerCase().contains(keyword))) {
                continue;
            }
            long d = Math.round(distance(lat, lng, s.lat, s.lng));
            if (maxDistance == null || d <= maxDistance) {
                found.add(new Object[] {s, d});
            }
        }
        found.sort(Comparator.comparingLong(a -> (Long) a[1]));
        Out o = new Out().open("return", "list");
        for (int i = 0; i < found.size() && (max == null || i < max); i++) {
            site(o, (Site) found.get(i)[0], (Long) found.get(i)[1]);
        }
        return o.close("return");
    }

    private Out findSitesByIds(Request r) {
        Out o = new Out().open("return", "list");
        for (Item id : r.arg(0).kids == null ? new ArrayList<Item>() : r.arg(0).kids) {
            Site s = id.asLong() == null ? null : ds.sites.get(id.asLong());
            if (s != null) {
                site(o, s, 0L);
            }
        }
        return o.close("return");
    }

    private void site(Out o, Site s, long distance) {
        o.open("elem", "rux.bom.SiteSummary").num("id", s.id).num("orgId", s.orgId).str("name", s.name)
                .num("distance", distance).open("address", "map").symKeyStr("street", s.street).symKeyStr("town", s.town)
                .symKeyStr("state", s.state).symKeyStr("pcode", s.pcode).symKeyStr("country", s.country).close("address");
        o.open("template", "list");
        for (String t : s.template) {
            o.sym("elem", t);
        }
        o.close("template").str("phone", s.phone).num("assignmentNumber", 0L).real("lat", s.lat).real("lng", s.lng)
                .str("level1", s.level1).str("category", s.category).str("type", s.type).str("group", s.group)
                .open("openHours", "rux.bom.OpenHours");
        for (String day : DataSet.days()) {
            o.str(day, s.hours);
        }
        o.close("openHours").open("siteCamps", "list");
        for (Campaign c : campaignsAt(s.id, null)) {
            o.open("elem", "rux.bom.SiteCampaign").num("id", s.id * 1000 + c.id).num("campId", c.id)
                    .num("siteId", s.id).str("name", c.name).bool("authenticate", !c.username.isEmpty()).close("elem");
        }
        o.close("siteCamps").close("elem");
    }

    private List<Campaign> campaignsAt(long siteId, String type) {
        List<Campaign> l = new ArrayList<>();
        for (Campaign c : ds.campaigns.values()) {
            if (c.sites.contains(siteId) && (type == null || type.equals(c.type))) {
                l.add(c);
            }
        }
        return l;
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Campaign campaign(Long campId, Long siteId) throws Fault {
        Campaign c = campId == null ? null : ds.campaigns.get(campId);
        if (c == null) {
            throw new Fault("unknown campaign " + campId);
        }
        if (siteId == null || !c.sites.contains(siteId)) {
            throw new Fault("campaign " + campId + " is not run at site " + siteId);
        }
        return c;
    }

    private Out checkSurveyRules(Request r) throws Fault {
        Long siteId = r.arg(0).asLong();
        String deviceId = r.arg(1).text();
        Campaign c = campaign(r.arg(2).asLong(), siteId);
        String rule = "";
        String days = "";
        if (c.repeatDays > 0 && deviceId != null) {
            Date from = startOfDay(new Date(), 1 - c.repeatDays);
            Date last = null;
            for (Visit v : visits) {
                if (deviceId.equals(v.deviceId) && v.siteId == siteId && v.campId == c.id && !v.at.before(from)) {
                    last = v.at;
                }
            }
            if (last != null) {
                rule = c.ruleText;
                days = "You can answer this survey here again on "
                        + new SimpleDateFormat("yyyy-MM-dd").format(startOfDay(last, c.repeatDays)) + ".";
            }
        }
        return new Out().open("return", "rux.bom.RuleResponse").str("rule", rule).str("numberofDays", days).close("return");
    }

    private static Date startOfDay(Date d, int addDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, addDays);
        return cal.getTime();
    }

    private Out getSiteCampaigns(Request r) {
        Out o = new Out().open("return", "list");
        Long siteId = r.arg(0).asLong();
        for (Campaign c : siteId == null ? new ArrayList<Campaign>() : campaignsAt(siteId, r.arg(1).text())) {
            o.open("elem", "rux.bom.CampaignSummary").num("id", c.id).num("orgId", c.orgId).str("name", c.name)
                    .str("description", c.description).bool("authenticate", !c.username.isEmpty()).close("elem");
        }
        return o.close("return");
    }

    private Out authenticateCampaign(Request r) throws Fault {
        Campaign c = r.arg(0).asLong() == null ? null : ds.campaigns.get(r.arg(0).asLong());
        if (c == null) {
            throw new Fault("unknown campaign " + r.arg(0).text());
        }
        return new Out().bool("return", c.username.isEmpty()
                || (c.username.equals(r.arg(1).text()) && c.password.equals(r.arg(2).text())));
    }

    // ---- surveys

    private Out newSurvey(Request r) throws Fault {
        Item d = r.self != null ? r.self : r.arg(0);
        if (d.kids == null) {
            throw new Fault("survey details are needed");
        }
        Long siteId = d.field("siteId") == null ? null : d.field("siteId").asLong();
        Campaign c = campaign(d.field("campId") == null ? null : d.field("campId").asLong(), siteId);
        String username = d.field("username") == null ? null : d.field("username").text();
        if (!c.username.isEmpty() && !c.username.equals(username)) {
            throw new Fault("campaign " + c.id + " needs its user name and password");
        }
        Element q = ds.questionnaires.get(c.questionnaire);
        if (q == null) {
            throw new Fault("campaign " + c.id + " has no questionnaire");
        }
        Survey s = new Survey();
        s.id = nextSurveyId++;
        s.campId = c.id;
        s.siteId = siteId;
        s.userId = d.field("userId") == null || d.field("userId").asLong() == null ? 0 : d.field("userId").asLong();
        s.lcid = d.field("lcid") == null || d.field("lcid").asLong() == null ? 0 : d.field("lcid").asLong();
        s.username = username;
        s.ipAddr = d.field("ipAddr") == null ? null : d.field("ipAddr").text();
        s.saveDate = new Date();
        surveys.put(s.id, s);
        Out o = new Out().open("return", "rux.bom.QnrData").num("id", s.id).num("campId", s.campId)
                .num("siteId", s.siteId).num("userId", s.userId).num("lcid", s.lcid).str("username", s.username)
                .str("ipAddr", s.ipAddr).str("status", "new").str("mode", d.field("mode") == null ? "prod" : d.field("mode").text())
                .date("saveDate", s.saveDate).open("qtns", "list");
        for (Node n = q.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "question".equals(n.getNodeName())) {
                question(o, (Element) n, s.lcid);
            }
        }
        return o.close("qtns").close("return");
    }

    /** One question of the data set's questionnaire in the shape rux.bom.QtnData reads. */
    private void question(Out o, Element q, long lcid) throws Fault {
        String name = q.getAttribute("name");
        o.open("elem", "rux.bom.QtnData").str("name", name).sym("type", q.getAttribute("type"))
                .sym("subType", q.hasAttribute("subType") ? q.getAttribute("subType") : null)
                .str("text", childText(q, "text")).str("appRule", q.getAttribute("appRule"))
                .str("optionalRule", Boolean.parseBoolean(q.getAttribute("optional")) ? "1=1" : "")
                .bool("applicable", true).bool("groupqtn", false).bool("headerqtn", false)
                .bool("autoSelection", Boolean.parseBoolean(q.getAttribute("autoSelection")))
                .bool("displayPLIndicator", Boolean.parseBoolean(q.getAttribute("displayPLIndicator")))
                .num("lcid", lcid);
        for (String a : new String[] {"format", "dateRange", "depend"}) {
            if (q.hasAttribute(a)) {
                o.str(a, q.getAttribute(a));
            }
        }
        if (q.hasAttribute("image")) {
            o.str("imageData", imageData(q.getAttribute("image")));
        }
        List<Element> options = children(q, "option");
        if (!options.isEmpty()) {
            o.open("picklist", "rux.bom.PickListData").str("name", name + "_pl").open("options", "list");
            for (Element opt : options) {
                o.open("elem", "rux.bom.OptData").str("name", opt.getAttribute("name")).str("text", opt.getTextContent().trim())
                        .str("picklistRule", "").num("binaryDigitPos", null).bool("applicable", true);
                if (opt.hasAttribute("type")) {
                    o.sym("type", opt.getAttribute("type"));
                }
                if (opt.hasAttribute("image")) {
                    o.str("imageData", imageData(opt.getAttribute("image")));
                }
                o.close("elem");
            }
            o.close("options").close("picklist");
        }
        o.close("elem");
    }

    private String imageData(String relPath) throws Fault {
        Path p = ds.image(relPath);
        if (p == null) {
            throw new Fault("missing image " + relPath);
        }
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(p));
        } catch (Exception e) {
            throw new Fault("unreadable image " + relPath);
        }
    }

    private static String childText(Element e, String name) {
        List<Element> l = children(e, name);
        return l.isEmpty() ? "" : l.get(0).getTextContent().trim();
    }

    private static List<Element> children(Element e, String name) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                l.add((Element) n);
            }
        }
        return l;
    }

    private Out loadSurvey(Request r) {
        Survey s = r.arg(0).asLong() == null ? null : surveys.get(r.arg(0).asLong());
        return new Out().bool("return", s != null && !s.submitted);
    }

    private static String receipt(String code) {
        return code == null ? "" : code.trim().toUpperCase().replace('0', 'O').replace('1', 'I');
    }

    private Out validateReceipt(Request r) {
        String code = receipt(r.arg(0).text());
        boolean known = false;
        for (String c : ds.receipts) {
            known |= receipt(c).equals(code);
        }
        return new Out().bool("return", known && usedReceipts.add(code));
    }

    private Out submitSurvey(Request r) throws Fault {
        Item q = r.self;
        List<Item> rest = new ArrayList<>();
        for (Item a : r.args) {
            if (q == null && a.kids != null) {
                q = a;
            } else {
                rest.add(a);
            }
        }
        if (q == null || q.field("id") == null) {
            throw new Fault("the survey is needed");
        }
        Survey s = surveys.get(q.field("id").asLong());
        if (s == null) {
            throw new Fault("unknown survey " + q.field("id").text());
        }
        if (s.submitted) {
            throw new Fault("survey " + s.id + " was already submitted");
        }
        Item qtns = q.field("qtns");
        for (Item qtn : qtns == null || qtns.kids == null ? new ArrayList<Item>() : qtns.kids) {
            Item answer = qtn.field("answer");
            String name = qtn.field("name") == null ? null : qtn.field("name").text();
            if (name == null || answer == null || answer.flat() == null) {
                continue;
            }
            String type = qtn.field("type") == null ? "" : qtn.field("type").symbol();
            String value = answer.flat();
            if (("image".equals(type) || "audio".equals(type) || "video".equals(type)) && !value.isEmpty()) {
                value = upload(s, name, type, value);
            }
            s.answers.put(name, value);
        }
        s.submitted = true;
        s.deviceId = rest.isEmpty() ? null : rest.get(0).text();
        s.shopperCode = rest.size() > 4 ? rest.get(4).text() : null;
        Visit v = new Visit();
        v.deviceId = s.deviceId;
        v.siteId = s.siteId;
        v.campId = s.campId;
        v.at = new Date();
        visits.add(v);
        Campaign c = ds.campaigns.get(s.campId);
        if (c.reward == null) {
            Date now = new Date();
            return new Out().open("return", "rux.bom.Reward").num("id", 0L).str("title", "").str("rule", c.noRewardText)
                    .date("startDate", now).date("expiry", now).close("return");
        }
        return reward(new Out(), "return", issue(ds.rewards.get(c.reward), s.userId, ds.sites.get(s.siteId).name));
    }

    /** Keeps a media answer (Base64 of the file) as an attachment; the answer becomes "id_ext". */
    private String upload(Survey s, String name, String type, String base64) throws Fault {
        Attachment a = new Attachment();
        try {
            a.bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Fault("answer " + name + " is not Base64");
        }
        a.id = nextAttachmentId++;
        a.ext = "image".equals(type) ? "jpg" : "audio".equals(type) ? "m4a" : "mp4";
        a.tag = name;
        a.orgId = ds.campaigns.get(s.campId).orgId;
        a.path = "uploads/" + s.id + "/" + name + "." + a.ext;
        attachments.put(a.id, a);
        return a.id + "_" + a.ext;
    }

    // ---- rewards

    private Reward issue(RewardTemplate t, long userId, String siteName) {
        Reward w = new Reward();
        w.id = nextRewardId++;
        w.t = t;
        w.userId = userId;
        w.siteName = siteName;
        w.start = new Date();
        w.expiry = new Date(w.start.getTime() + t.validDays * 86400000L);
        rewards.put(w.id, w);
        return w;
    }

    private long timerEnd(Reward w) {
        return w.redeemed && w.t.useRedeemTimer ? w.redeemedAt.getTime() + w.t.redeemTimeInSeconds * 1000 : 0;
    }

    private Out reward(Out o, String name, Reward w) {
        long now = System.currentTimeMillis();
        String qr = String.format("%04d%08d", w.t.orgId, w.id);
        int sum = 0;
        for (int i = 0; i < qr.length(); i++) {
            int d = qr.charAt(qr.length() - 1 - i) - '0';
            d = i % 2 == 0 ? d * 2 : d;
            sum += d > 9 ? d - 9 : d;
        }
        return o.open(name, "rux.bom.Reward").num("id", w.id).num("orgId", w.t.orgId).num("userId", w.userId)
                .str("title", w.t.title).str("description", w.t.description).str("siteName", w.siteName)
                .str("rewardTC", w.t.rewardTC).bool("showtnc", w.t.showTnc).str("dateFormat", w.t.dateFormat)
                .str("rewardType", w.t.rewardType).date("startDate", w.start).date("expiry", w.expiry)
                .bool("redeemed", w.redeemed).bool("useRedeemTimer", w.t.useRedeemTimer)
                .num("redeemTimeInSeconds", w.t.redeemTimeInSeconds).num("redeemExpiryTimeInSeconds", timerEnd(w) / 1000)
                .bool("validYet", now >= w.start.getTime()).bool("showValidOnly", false).str("rewardInvalidMsg", "")
                .str("rule", "").str("qrNumber", qr + (10 - sum % 10) % 10).str("uniqueCode", String.format("%04d", w.id % 10000))
                .str("message", w.t.message).close(name);
    }

    private Out findRewards(Request r) {
        long now = System.currentTimeMillis();
        Long userId = r.arg(0).asLong();
        Long client = r.arg(2).asLong();
        Out o = new Out().open("return", "list");
        for (Reward w : rewards.values()) {
            boolean open = !w.redeemed || timerEnd(w) > now;
            if (userId != null && w.userId == userId && w.expiry.getTime() > now && open
                    && (client == null || String.valueOf(client).equals(ds.orgs.get(w.t.orgId).client))) {
                reward(o, "elem", w);
            }
        }
        return o.close("return");
    }

    private Out redeem(Request r) {
        Reward w = r.arg(0).asLong() == null ? null : rewards.get(r.arg(0).asLong());
        boolean ok = w != null && r.arg(1).asLong() != null && w.userId == r.arg(1).asLong() && !w.redeemed
                && w.expiry.getTime() > System.currentTimeMillis();
        if (ok) {
            w.redeemed = true;
            w.redeemedAt = new Date();
        }
        return new Out().bool("return", ok);
    }

    // ---- attachments and files

    private Out attachment(Attachment a) {
        return new Out().open("return", "rux.bom.Attachment").num("id", a.id).num("orgId", a.orgId).str("tag", a.tag)
                .str("ext", a.ext).str("path", a.path).close("return");
    }

    private Attachment byPath(String path) {
        for (Attachment a : attachments.values()) {
            if (a.path.equals(path)) {
                return a;
            }
        }
        return null;
    }

    private Out rewardTypeImage(Request r) throws Fault {
        String id = r.arg(0).text();
        Attachment a = byPath("images/rewardtype-" + id + (r.arg(1).asBool() ? "-grey" : "") + ".png");
        if (a == null) {
            throw new Fault("no image for reward type " + id);
        }
        return attachment(a);
    }

    private Out findAttachment(Request r) throws Fault {
        Attachment a = byPath("images/" + r.arg(1).text() + "-" + r.arg(0).text() + ".png");
        if (a == null) {
            throw new Fault("no " + r.arg(1).text() + " attachment for organisation " + r.arg(0).text());
        }
        return attachment(a);
    }

    private Out attachmentPath(Request r) throws Fault {
        Attachment a = r.arg(0).asLong() == null ? null : attachments.get(r.arg(0).asLong());
        if (a == null) {
            throw new Fault("unknown attachment " + r.arg(0).text());
        }
        return new Out().str("return", a.path);
    }

    private Out deleteAttachment(Request r) {
        Attachment a = r.arg(0).asLong() == null ? null : attachments.get(r.arg(0).asLong());
        boolean ok = a != null && a.bytes != null;
        if (ok) {
            attachments.remove(a.id);
        }
        return new Out().bool("return", ok);
    }

    private String download(String relPath) {
        Attachment a = relPath == null ? null : byPath(relPath);
        try {
            byte[] bytes = a != null && a.bytes != null ? a.bytes : relPath == null || ds.image(relPath) == null
                    ? null : Files.readAllBytes(ds.image(relPath));
            if (bytes == null || bytes.length == 0) {
                return Wire.error("0", "no file " + relPath);
            }
            return Base64.getEncoder().encodeToString(bytes);
        } catch (Exception e) {
            return Wire.error("0", "unreadable file " + relPath);
        }
    }

    // ---- shoppers, texts, notifications

    private Out shopperLogin(Request r) throws Fault {
        for (DataSet.Shopper s : ds.shoppers) {
            if (s.username.equalsIgnoreCase(String.valueOf(r.arg(0).text())) && s.password.equals(r.arg(1).text())) {
                shopperSessions.put(s.code, String.valueOf(r.arg(2).text()));
                return shopper(s);
            }
        }
        throw new Fault("invalid user name or password");
    }

    /** The shopper whose session is on the device, else the empty string that means none. */
    private Out deviceShopper(Request r) {
        for (DataSet.Shopper s : ds.shoppers) {
            if (String.valueOf(r.arg(0).text()).equals(shopperSessions.get(s.code))) {
                return shopper(s);
            }
        }
        return new Out().str("return", "");
    }

    private static Out shopper(DataSet.Shopper s) {
        return new Out().open("return", "rux.bom.Shopper").str("shopperCode", s.code).str("shopperType", s.type)
                .close("return");
    }

    /** The text of a kind for an lcid (and version), falling back to the default language. */
    private String textFor(String key, Long lcid, String version) {
        String fallback = ds.settings.getProperty("defaultLcid", "1033");
        for (String l : new String[] {String.valueOf(lcid), fallback}) {
            String t = version == null ? null : ds.texts.getProperty(key + "." + l + "." + version);
            t = t != null ? t : ds.texts.getProperty(key + "." + l);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private Out text(String kind, Request r) {
        String t = textFor(kind, r.arg(0).asLong(), r.arg(1).text());
        String type = "RedeemMessage".equals(kind) ? "rux.bom.RedeemMessage" : "TnC".equals(kind) ? "rux.bom.TnC" : "rux.bom.Faq";
        return new Out().open("return", type).str("content", t == null ? "" : t).close("return");
    }

    private Out userGuide(Request r) {
        Out o = new Out().open("return", "list");
        for (String l : new String[] {String.valueOf(r.arg(0).asLong()), ds.settings.getProperty("defaultLcid", "1033")}) {
            if (ds.texts.getProperty("UserGuide." + l + ".1") != null) {
                for (int page = 1; ds.texts.getProperty("UserGuide." + l + "." + page) != null; page++) {
                    o.open("elem", "rux.bom.UserGuide").str("content", ds.texts.getProperty("UserGuide." + l + "." + page))
                            .close("elem");
                }
                break;
            }
        }
        return o.close("return");
    }

    private Out saveNotification(Request r) throws Fault {
        Long userId = r.arg(0).asLong();
        if (userId == null || !users.containsKey(userId)) {
            throw new Fault("unknown device user " + r.arg(0).text());
        }
        notifications.add(userId + " " + r.arg(1).text() + " " + r.arg(2).text() + " " + System.currentTimeMillis());
        return new Out().bool("return", true);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
