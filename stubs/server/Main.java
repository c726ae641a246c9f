// A stand-in for the app's server: the SOAP service the app calls over HTTPS on port 443
// (https://service.example/JAGWS/services/JavaGramService), and on plain HTTP port 80 the
// connectivity probes (204) and the time service (vip.timezonedb.com). It listens on 127.0.0.1;
// a hosts file (stubs/server/hosts) points the app's host names here. Started by StandIn
// (-Dstandin.parent=<pid>), it ends when that process and every other that has attached itself
// (GET http://127.0.0.1/standin/attach?pid=<pid>) have ended; started by hand, when it is stopped.
// Usage: java -cp <classes> server.Main [dataDir [keystore.p12]]
package server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class Main {
    static final String SOAP_PATH = "/JAGWS/services/JavaGramService";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    /** Started by StandIn: the processes using this stand-in, and whether it is ending. */
    private static final Set<Long> users = new HashSet<>();
    private static boolean ending;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data").toAbsolutePath();
        Path store = args.length > 1 ? Paths.get(args[1]) : data.getParent().resolve("server.p12");
        char[] password = System.getProperty("standin.storepass", "changeit").toCharArray();
        DataSet ds = DataSet.load(data);
        Service service = new Service(ds);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = java.nio.file.Files.newInputStream(store)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // Port 80 first: once 443 answers (StandIn's sign), the attach request on 80 is taken too.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", ex -> web(ex, ds));
        http.createContext("/standin/attach", Main::attach);
        http.setExecutor(Executors.newCachedThreadPool());
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext(SOAP_PATH, ex -> soap(ex, service));
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http.start();
        System.out.println("stand-in for the app's server: https://127.0.0.1:443" + SOAP_PATH + " and http://127.0.0.1:80, data "
                + data);

        // Started by StandIn: up while the process that started it (or another that uses it) runs.
        String parent = System.getProperty("standin.parent");
        if (parent != null && !use(Long.parseLong(parent))) {
            System.exit(0);
        }
    }

    /** GET /standin/attach?pid=N: 200 while the stand-in stays up for process N, 503 when it is ending. */
    private static void attach(HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getRawQuery());
        boolean used = query.matches("pid=\\d+") && use(Long.parseLong(query.substring(4)));
        System.out.println("attach " + query + " -> " + (used ? "attached" : "ending"));
        reply(ex, used ? 200 : 503, "text/plain", (used ? "attached" : "ending").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Keeps the stand-in up while the process runs, when StandIn started it; false when it is
     * ending or there is no such process. Started by hand, it runs until it is stopped.
     */
    private static synchronized boolean use(long pid) {
        if (System.getProperty("standin.parent") == null) {
            return true;
        }
        Optional<ProcessHandle> process = ending ? Optional.empty() : ProcessHandle.of(pid);
        process.ifPresent(p -> {
            users.add(pid);
            p.onExit().thenRun(() -> left(pid));
        });
        return process.isPresent();
    }

    private static synchronized void left(long pid) {
        users.remove(pid);
        if (users.isEmpty()) {
            ending = true;
            System.exit(0);
        }
    }

    /** The SOAP 1.1 endpoint: one operation element in the body, its properties by local name. */
    private static void soap(HttpExchange ex, Service service) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "text/plain", "POST a SOAP envelope".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String op;
            Map<String, String> props = new LinkedHashMap<>();
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                Element envelope = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
                Element call = firstElement(firstElement(envelope, "Body"), null);
                op = local(call);
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        Element p = (Element) n;
                        props.put(local(p), "true".equals(p.getAttributeNS(XSI, "null")) ? null : p.getTextContent());
                    }
                }
            } catch (Exception e) {
                reply(ex, 500, "text/xml; charset=utf-8", fault("not a SOAP request: " + e.getMessage()));
                return;
            }
            String result = service.soap(op, props);
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv="
                    + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><ns:" + op + "Response xmlns:ns=\"http://jag\">"
                    + "<ns:return>" + result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</ns:return></ns:" + op + "Response></soapenv:Body></soapenv:Envelope>";
            reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(ex, 500, "text/xml; charset=utf-8", fault(String.valueOf(e)));
        }
    }

    private static byte[] fault(String message) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault><faultcode>soapenv:Client"
                + "</faultcode><faultstring>" + Wire.xml(message) + "</faultstring></soapenv:Fault></soapenv:Body>"
                + "</soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(local((Element) n)))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no " + (localName == null ? "operation" : localName) + " element");
    }

    private static String local(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName().replaceFirst("^.*:", "");
    }

    /**
     * Port 80: the time service for vip.timezonedb.com, the probe page of www.apple.com (200) and
     * 204 for the other probes (clients3.google.com/generate_204, app.service.example,
     * connectivity.example, rewards-host.example).
     */
    private static void web(HttpExchange ex, DataSet ds) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        System.out.println("http " + host + ex.getRequestURI());
        if ("vip.timezonedb.com".equals(host)) {
            time(ex, ds);
        } else if ("/library/test/success.html".equals(path)) {
            reply(ex, 200, "text/html", "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>"
                    .getBytes(StandardCharsets.UTF_8));
        } else if ("/".equals(path) || "/generate_204".equals(path)) {
            reply(ex, 204, null, null);
        } else {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The current time at a point: the data set's time zone near its sites, else the nautical
     * zone of the longitude. timestamp is local epoch seconds, gmtOffset seconds east of UTC.
     */
    private static void time(HttpExchange ex, DataSet ds) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
        } catch (RuntimeException e) {
            reply(ex, 400, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><status>FAILED</status>"
                    + "<message>lat and lng are needed</message></result>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        double radius = Double.parseDouble(ds.settings.getProperty("timezone.radiusKm", "1000")) * 1000;
        boolean near = false;
        for (DataSet.Site s : ds.sites.values()) {
            near |= Service.distance(lat, lng, s.lat, s.lng) <= radius;
        }
        long now = System.currentTimeMillis();
        String zone;
        long offset;
        // Within timezone.radiusKm of any site (1000 km unless set), every point gets the data
        // set's single zone. TimeZoneDB instead looks up the zone that holds the point itself.
        if (near) {
            TimeZone tz = TimeZone.getTimeZone(ds.settings.getProperty("timezone", "UTC"));
            zone = tz.getID();
            offset = tz.getOffset(now) / 1000;
        } else {
            // Away from every site this gives the nautical zone of the longitude, with no daylight
            // saving. For example, lng 37.6 gives 37.6 / 15 = 2.51, which rounds to UTC+3, and the
            // offset is 3 * 3600 = 10800 seconds. TimeZoneDB, unlike this, answers with the real
            // time zone at the coordinates.
            long hours = Math.round(lng / 15);
            zone = "UTC" + (hours >= 0 ? "+" : "") + hours;
            offset = hours * 3600;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><status>OK</status><message></message><zoneName>"
                + zone + "</zoneName><gmtOffset>" + offset + "</gmtOffset><timestamp>" + (now / 1000 + offset)
                + "</timestamp></result>";
        reply(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
