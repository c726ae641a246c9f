// A stand-in for the app's server (the JavaGram SOAP service): reads the <request> documents the
// app composes (rux.ws.RequestComposer, rux.ws.Tuple) and writes the <response> documents it reads
// (rux.ws.ParsedResponse).
package server;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

final class Wire {
    /** The date format of type="date" values, both ways. */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final Pattern REQUEST_ID = Pattern.compile("<request[^>]*?id=['\"](\\d+)");

    private Wire() {
    }

    /** One element of a request: a scalar (value) or a list, map or class object (kids). */
    static final class Item {
        final String name;
        final String type;
        final String value;
        final List<Item> kids;

        Item(String name, String type, String value, List<Item> kids) {
            this.name = name;
            this.type = type;
            this.value = value;
            this.kids = kids;
        }

        /** The field of a class object, or null. */
        Item field(String fieldName) {
            if (kids != null) {
                for (Item k : kids) {
                    if (k.name.equals(fieldName)) {
                        return k;
                    }
                }
            }
            return null;
        }

        /** The value as text; null for a missing or "null" value. */
        String text() {
            return (value == null || "null".equals(value)) ? null : value;
        }

        Long asLong() {
            String t = text();
            if (t == null) {
                return null;
            }
            try {
                return Long.parseLong(t.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        Double asDouble() {
            String t = text();
            if (t == null) {
                return null;
            }
            try {
                return Double.parseDouble(t.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        boolean asBool() {
            return Boolean.parseBoolean(text());
        }

        Date asDate() {
            String t = text();
            if (t == null) {
                return null;
            }
            for (String f : new String[] {DATE_FORMAT, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
                try {
                    return new SimpleDateFormat(f).parse(t);
                } catch (ParseException e) {
                    // try the next, shorter pattern
                }
            }
            return null;
        }

        /** Text of a symbol without the "$" or "${}" the app writes. */
        String symbol() {
            String t = text();
            if (t != null && t.startsWith("${") && t.endsWith("}")) {
                return t.substring(2, t.length() - 1);
            }
            return (t != null && t.startsWith("$")) ? t.substring(1) : t;
        }

        /** A scalar as plain text, a list as its elements joined by commas. */
        String flat() {
            if (kids == null) {
                return "symbol".equals(type) ? symbol() : text();
            }
            StringBuilder sb = new StringBuilder();
            for (Item k : kids) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(k.flat());
            }
            return sb.toString();
        }
    }

    /** A parsed <request>: its object (<this> or a composite first arg stays in args) and args. */
    static final class Request {
        String id = "0";
        String cls;
        String method;
        Item self;
        final List<Item> args = new ArrayList<>();

        Item arg(int i) {
            return i < args.size() ? args.get(i) : new Item("arg", "null", null, null);
        }
    }

    /** The request id as WSAsyncTask reads it, for error answers to requests that don't parse. */
    static String requestId(String call) {
        Matcher m = REQUEST_ID.matcher(call == null ? "" : call);
        return m.find() ? m.group(1) : "0";
    }

    static Request parse(String call) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(call))).getDocumentElement();
        if (!"request".equals(root.getNodeName())) {
            throw new Exception("not a request");
        }
        Request r = new Request();
        r.id = root.getAttribute("id").isEmpty() ? "0" : root.getAttribute("id");
        r.cls = root.getAttribute("class");
        r.method = root.getAttribute("method");
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Item t = node((Element) n);
                if ("this".equals(t.name)) {
                    r.self = t;
                } else {
                    r.args.add(t);
                }
            }
        }
        return r;
    }

    private static Item node(Element e) {
        String type = e.getAttribute("type");
        if (e.hasAttribute("value")) {
            return new Item(e.getNodeName(), type, e.getAttribute("value"), null);
        }
        List<Item> kids = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                kids.add(node((Element) n));
            }
        }
        return new Item(e.getNodeName(), type, null, kids);
    }

    /** Writes the elements of a <return>: scalars, lists, maps and class objects. */
    static final class Out {
        final StringBuilder sb = new StringBuilder();

        Out open(String name, String type) {
            sb.append('<').append(name).append(" type=\"").append(type).append("\">");
            return this;
        }

        Out close(String name) {
            sb.append("</").append(name).append('>');
            return this;
        }

        Out val(String name, String type, String value) {
            sb.append('<').append(name).append(" type=\"").append(type).append("\" value=\"")
                    .append(value == null ? "null" : xml(value)).append("\"/>");
            return this;
        }

        Out str(String name, String v) {
            return val(name, "string", v == null ? null : escapes(v));
        }

        Out num(String name, Long v) {
            return val(name, "int", v == null ? null : v.toString());
        }

        Out real(String name, double v) {
            return val(name, "real", Double.toString(v));
        }

        Out bool(String name, boolean v) {
            return val(name, "boolean", Boolean.toString(v));
        }

        Out date(String name, Date v) {
            return val(name, "date", v == null ? null : new SimpleDateFormat(DATE_FORMAT).format(v));
        }

        Out sym(String name, String v) {
            return val(name, "symbol", v);
        }

        /** One entry of a map with symbol keys and string values. */
        Out symKeyStr(String key, String v) {
            sb.append("<elem keytype=\"symbol\" key=\"").append(xml(key)).append("\" type=\"string\" value=\"")
                    .append(v == null ? "null" : xml(escapes(v))).append("\"/>");
            return this;
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

    static String response(String id, Out ret) {
        return "<response id=\"" + id + "\">" + ret + "</response>";
    }

    /** An error answer; the message is kept plain, as WSAsyncTask.validateResult cuts it out raw. */
    static String error(String id, String message) {
        String m = message == null || message.isEmpty() ? "error" : message.replaceAll("[&<>\"\\\\\\r\\n\\t]", " ");
        return "<response id=\"" + id + "\" error=\"" + m + "\"/>";
    }

    /** The backslash escapes ParsedResponse.decodeString undoes for string values. */
    private static String escapes(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\134"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
