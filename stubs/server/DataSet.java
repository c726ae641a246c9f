// A stand-in for the app's server: loads the data set it ships with (stubs/server/data) from plain
// CSV, properties and XML files.
package server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads a data folder into memory in one call to load. CSV files for orgs, sites, campaigns,
 * reward templates and shoppers become maps keyed by id, or a list, kept in file order.
 * receipts.txt gives upper-cased codes, each questionnaire*.xml file gives its root element keyed
 * by its id attribute, and two properties files give texts and settings. A missing file or a
 * number that fails to parse makes load throw. image resolves only to a regular file inside the
 * images folder. fields splits a simple CSV line in which quotes may hold commas and a doubled
 * quote inside quotes stands for one quote.
 */
final class DataSet {
    static final class Org {
        long id;
        String name;
        String client;
    }

    static final class Site {
        long id;
        long orgId;
        String name;
        String street;
        String town;
        String state;
        String pcode;
        String country;
        double lat;
        double lng;
        String phone;
        String level1;
        String category;
        String type;
        String group;
        String hours;
        List<String> template;
    }

    static final class Campaign {
        long id;
        long orgId;
        String type;
        String name;
        String description;
        String questionnaire;
        List<Long> sites = new ArrayList<>();
        String username;
        String password;
        int repeatDays;
        Long reward;
        String ruleText;
        String noRewardText;
    }

    static final class RewardTemplate {
        long id;
        long orgId;
        String rewardType;
        String title;
        String description;
        int validDays;
        boolean useRedeemTimer;
        long redeemTimeInSeconds;
        boolean showTnc;
        String rewardTC;
        String message;
        String dateFormat;
    }

    static final class Shopper {
        String username;
        String password;
        String code;
        String type;
    }

    final Path dir;
    final Map<Long, Org> orgs = new LinkedHashMap<>();
    final Map<Long, Site> sites = new LinkedHashMap<>();
    final Map<Long, Campaign> campaigns = new LinkedHashMap<>();
    final Map<Long, RewardTemplate> rewards = new LinkedHashMap<>();
    final List<Shopper> shoppers = new ArrayList<>();
    final Set<String> receipts = new LinkedHashSet<>();
    final Map<String, Element> questionnaires = new LinkedHashMap<>();
    final Properties texts = new Properties();
    final Properties settings = new Properties();

    private DataSet(Path dir) {
        this.dir = dir;
    }

    static DataSet load(Path dir) throws Exception {
        DataSet d = new DataSet(dir);
        for (Map<String, String> r : csv(dir.resolve("orgs.csv"))) {
            Org o = new Org();
            o.id = Long.parseLong(r.get("id"));
            o.name = r.get("name");
            o.client = r.get("client");
            d.orgs.put(o.id, o);
        }
        for (Map<String, String> r : csv(dir.resolve("sites.csv"))) {
            Site s = new Site();
            s.id = Long.parseLong(r.get("id"));
            s.orgId = Long.parseLong(r.get("orgId"));
            s.name = r.get("name");
            s.street = r.get("street");
            s.town = r.get("town");
            s.state = r.get("state");
            s.pcode = r.get("pcode");
            s.country = r.get("country");
            s.lat = Double.parseDouble(r.get("lat"));
            s.lng = Double.parseDouble(r.get("lng"));
            s.phone = r.get("phone");
            s.level1 = r.get("level1");
            s.category = r.get("category");
            s.type = r.get("type");
            s.group = r.get("group");
            s.hours = r.get("hours");
            s.template = list(r.get("template"));
            d.sites.put(s.id, s);
        }
        for (Map<String, String> r : csv(dir.resolve("campaigns.csv"))) {
            Campaign c = new Campaign();
            c.id = Long.parseLong(r.get("id"));
            c.orgId = Long.parseLong(r.get("orgId"));
            c.type = r.get("type");
            c.name = r.get("name");
            c.description = r.get("description");
            c.questionnaire = r.get("questionnaire");
            for (String s : list(r.get("sites"))) {
                c.sites.add(Long.parseLong(s));
            }
            c.username = r.get("username");
            c.password = r.get("password");
            c.repeatDays = Integer.parseInt(r.get("repeatDays"));
            c.reward = r.get("reward").isEmpty() ? null : Long.parseLong(r.get("reward"));
            c.ruleText = r.get("ruleText");
            c.noRewardText = r.get("noRewardText");
            d.campaigns.put(c.id, c);
        }
        for (Map<String, String> r : csv(dir.resolve("rewards.csv"))) {
            RewardTemplate t = new RewardTemplate();
            t.id = Long.parseLong(r.get("id"));
            t.orgId = Long.parseLong(r.get("orgId"));
            t.rewardType = r.get("rewardType");
            t.title = r.get("title");
            t.description = r.get("description");
            t.validDays = Integer.parseInt(r.get("validDays"));
            t.useRedeemTimer = Boolean.parseBoolean(r.get("useRedeemTimer"));
            t.redeemTimeInSeconds = Long.parseLong(r.get("redeemTimeInSeconds"));
            t.showTnc = Boolean.parseBoolean(r.get("showtnc"));
            t.rewardTC = r.get("rewardTC");
            t.message = r.get("message");
            t.dateFormat = r.get("dateFormat");
            d.rewards.put(t.id, t);
        }
        for (Map<String, String> r : csv(dir.resolve("shoppers.csv"))) {
            Shopper s = new Shopper();
            s.username = r.get("username");
            s.password = r.get("password");
            s.code = r.get("shopperCode");
            s.type = r.get("shopperType");
            d.shoppers.add(s);
        }
        for (String line : Files.readAllLines(dir.resolve("receipts.txt"), StandardCharsets.UTF_8)) {
            String code = line.trim();
            if (!code.isEmpty() && !code.startsWith("#")) {
                d.receipts.add(code.toUpperCase());
            }
        }
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "questionnaire*.xml")) {
            for (Path p : ds) {
                Element q = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(p.toFile()).getDocumentElement();
                d.questionnaires.put(q.getAttribute("id"), q);
            }
        }
        try (Reader r = Files.newBufferedReader(dir.resolve("texts.properties"), StandardCharsets.UTF_8)) {
            d.texts.load(r);
        }
        try (Reader r = Files.newBufferedReader(dir.resolve("server.properties"), StandardCharsets.UTF_8)) {
            d.settings.load(r);
        }
        return d;
    }

    /** A file of the data set's images folder, or null when it isn't there. */
    Path image(String relPath) {
        Path images = dir.resolve("images").normalize();
        Path p = dir.resolve(relPath).normalize();
        return p.startsWith(images) && Files.isRegularFile(p) ? p : null;
    }

    /** "a;b;c" as a list; "" as an empty list. */
    static List<String> list(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) {
            for (String p : s.split(";")) {
                if (!p.trim().isEmpty()) {
                    l.add(p.trim());
                }
            }
        }
        return l;
    }

    /**
     * Rows of a CSV file as maps by column name. Lines starting with "#" are comments; the first
     * other line names the columns; a field may be quoted with "" to hold commas.
     */
    static List<Map<String, String>> csv(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        List<String> header = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> fields = fields(line);
            if (header == null) {
                header = fields;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.size(); i++) {
                row.put(header.get(i), i < fields.size() ? fields.get(i) : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static List<String> fields(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder f = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    f.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    f.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                out.add(f.toString().trim());
                f.setLength(0);
            } else {
                f.append(c);
            }
        }
        out.add(f.toString().trim());
        return out;
    }

    static List<String> days() {
        return Arrays.asList("mon", "tue", "wed", "thu", "fri", "sat", "sun");
    }
}
