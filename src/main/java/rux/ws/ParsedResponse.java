/*
 * Turns an XML reply string into a tree of Tuple values. The root must be <response> or <return>:
 * its id attribute is kept, an error attribute becomes an exception, and its <return> and <this>
 * children are stored as returnVal and thisVal. parseChild recurses over elements and builds a
 * list, a sorted map keyed by converted keys, or a field map sorted by tag name, depending on the
 * Tuple's kind. decodeString undoes backslash escapes in string-typed attribute values. One
 * DocumentBuilderFactory is shared by all instances; the StringBuffer used for decoding is per
 * instance and reused.
 */
package rux.ws;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import rux.app.utils.Logger;

public class ParsedResponse {
    /**
     * Created lazily in docBuilder and then shared by every instance.
     */
    protected static DocumentBuilderFactory factory;
    protected String id;
    protected Tuple thisVal;
    protected Tuple returnVal;

    /**
     * Synchronized so the factory is built only once; each call returns a new builder, so callers
     * never share one.
     */
    public static synchronized DocumentBuilder docBuilder() throws Exception {
        if (factory==null) {
            factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringElementContentWhitespace(true);
        }
        return factory.newDocumentBuilder();
    }

    public String getId() {
        return id;
    }

    public Tuple getThis() {
        return thisVal;
    }

    public Tuple getReturn() {
        return returnVal;
    }

    public ParsedResponse(String data) throws Exception {
        // Turns backslash-quote pairs into the XML quote entity, so an escaped quote inside an
        // attribute does not end it: value="a\"b" becomes value="a&quot;b" and parses as a"b,
        // leaving no backslash for decodeString.
        data = data.replace("\\\"", "&quot;");
        InputSource is = new InputSource(new StringReader(data));
        Document doc = docBuilder().parse(is);
        if (doc==null) throw new Exception("response is not XML");
        Node n,n2,child;
        NamedNodeMap atts;
        String name;
        // The document's first node must be the root element itself; a leading comment would fail
        // the name check below.
        n = doc.getFirstChild();
        if (n==null) throw new Exception("response has no element");
        name = n.getNodeName();
        if (!"response".equals(name) && !"return".equals(name)) throw new Exception("response has no <response> or <return> element");
        atts = n.getAttributes();
        // Only non-element nodes have no attribute map.
        if (atts==null) throw new Exception("response has no attributes");
        n2 = atts.getNamedItem("id");
        if (n2!=null) id = n2.getNodeValue();
        n2 = atts.getNamedItem("error");
        // Checked after id is read so that the message can include the id.
        if (n2!=null) throw new Exception("response (id=" + id + ") has error: " + n2.getNodeValue());
        child = n.getFirstChild();
        // With a <return> root, the loop starts at the root, so the root itself is parsed as the
        // return value.
        if (n.getNodeName().equals("return")) child = n;  // a <return> root is itself the top-level child
        while (child!=null) {
            parseTopLevelChild(child);
            child = child.getNextSibling();
        }
    }

    /**
     * Text nodes and other attribute-less nodes come back as null and are skipped; any element
     * other than <return> or <this> throws.
     */
    protected void parseTopLevelChild(Node n) throws Exception {
        String name = n.getNodeName();
        Tuple t = parseChild(n,Tuple.RETURN_OR_THIS);
        if (t == null) {
            return;
        }
        if ("return".equals(name)) returnVal = t;
        else if ("this".equals(name)) thisVal = t;
        else throw new Exception("unexpected response child element: <" + name + ">");
    }

    /**
     * Returns null for text nodes and for nodes without attributes. Otherwise it builds a Tuple
     * from the key, the type attribute and the decoded value attribute, then fills in nested
     * children only when a type attribute is present.
     */
    protected Tuple parseChild(Node n, int kind) {
        Tuple t;
        String name = n.getNodeName();
        if ("#text".equals(name)) return null;
        NamedNodeMap atts;
        Object value;
        Object key = null;
        String scalar_type;
        atts = n.getAttributes();
        t = null;
        if (atts != null) {
            scalar_type = null;
            Node type = atts.getNamedItem("type");
            if (type != null) {
                scalar_type = type.getNodeValue();
            }
            Node value_node = atts.getNamedItem("value");
            if (value_node != null) {
                value = value_node.getNodeValue();
                value = decodeString(scalar_type, (String)value);
            }
            else {
                value = null;
            }
            switch (kind) {
                // Map entries take their key from the key attribute, decoded with keytype and then
                // passed through Tuple.convert with the same keytype.
                case Tuple.MAP_ELEM: {
                    // map element: key comes from the key/keytype attributes
                    String key_type = null;
                    Node key_type_node = atts.getNamedItem("keytype");
                    if (key_type_node != null) key_type = key_type_node.getNodeValue();
                    Node key_node = atts.getNamedItem("key");
                    if (key_node != null) key = decodeString(key_type, key_node.getNodeValue());
                    key = Tuple.convert(key, key_type);
                    break;
                }
                // Every other kind uses the element's tag name as its key.
                default:
                    key = name;
                    break;
            }
            t = new Tuple(key,scalar_type,value);
            key = null;
            Node child  = n.getFirstChild();
            // Without a type attribute, nested elements are ignored and the value stays as read
            // from the attribute.
            if (child != null && scalar_type != null) {
                // Array items keep document order, and text nodes between them are dropped.
                if (t.isArray()) {
                    List a = new ArrayList();
                    do {
                        Tuple v = parseChild(child,Tuple.SEQ_ELEM);
                        if (v != null) {
                            a.add(v);
                        }
                        child = child.getNextSibling();
                    } while (child != null);
                    t.value = a;
                }
                else if (t.isMap()) {
                    // TreeMap keeps entries sorted by key, so keys must be mutually comparable,
                    // and a later duplicate key replaces the earlier entry.
                    Map m = new TreeMap();
                    Tuple v;
                    do {
                        v = parseChild(child,Tuple.MAP_ELEM);
                        if (v != null) {
                            key = v.key;
                            m.put(key, v);
                        }
                        child = child.getNextSibling();
                    } while (child != null);
                    t.value = m;
                }
                else {
                    // Any other typed element is treated as an object whose fields are keyed by
                    // child tag name; a repeated name keeps the last field.
                    Map m = new TreeMap();
                    Tuple v;
                    do {
                        v = parseChild(child,Tuple.OBJ_FIELD);
                        if (v != null) {
                            key = v.key;
                            m.put(key, v);
                        }
                        child = child.getNextSibling();
                    } while (child != null);
                    t.value = m;
                }
            }
        }
        return t;
    }

    /**
     * Scratch buffer that is cleared and reused by each decode on this instance.
     */
    protected StringBuffer sb;
    protected String decodeString(String scalar_type, String s) {
        // Because && binds tighter than ||, s is returned unchanged when a non-string type is
        // given, when s is null, or when it holds no backslash.
        if (scalar_type != null && !"string".equals(scalar_type) || s == null || s.indexOf('\\') < 0) return s;
        if (sb == null) sb = new StringBuffer();
        else sb.setLength(0);
        int i,v,len,digits;
        char c;
        for (len = s.length(), i = 0; i < len; ) {
            c = s.charAt(i);
            // A trailing backslash fails the bounds check and is copied literally.
            if (c == '\\' && ++i < len) {
                c = s.charAt(i);  // Whoa there, Nellie, I see an escape sequence!
                switch (c) {
                    case 'u': // 1-4 hex digits
                        for (digits = 0, v = 0; digits < 4 && i + 1 < len; digits++) {
                            c = s.charAt(++i);
                            if (!isHexDigit(c)) break;
                            v = v * 16 + hexValue(c);
                        }
                        // The loop leaves i on the last digit it read, so i advances past it only
                        // when that character was hex.
                        if (isHexDigit(c)) i++;
                        c = (char) v;
                        break;
                    // Takes up to three octal digits: "\101" is 1*64 + 0*8 + 1 = 65, which is 'A';
                    // "\7x" yields char 7 and then 'x'.
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                        v = octalValue(c);
                        if (++i < len && isOctalDigit(c = s.charAt(i))) {
                            v = v * 8 + octalValue(c);
                            if (++i < len && isOctalDigit(c = s.charAt(i))) {
                                v = v * 8 + octalValue(c);
                                ++i;
                            }
                        }
                        c = (char) v;
                        break;
                    case 'b':
                        c = '\b';
                        ++i;
                        break;
                    case 'f':
                        c = '\f';
                        ++i;
                        break;
                    case 'n':
                        c = '\n';
                        ++i;
                        break;
                    case 'r':
                        c = '\r';
                        ++i;
                        break;
                    case 't':
                        c = '\t';
                        ++i;
                        break;
                    // Any other escaped character is kept without its backslash, so "\\" gives "\"
                    // and "\q" gives "q".
                    default:
                        ++i;
                        break;
                }
            }
            else ++i;
            sb.append(c);
        }
        return sb.toString();
    }

    public static int octalValue(char c) {
        return Character.digit(c,8);
    }

    public static boolean isOctalDigit(char c) {
        return (c >= '0' && c <= '7');
    }

    public static int hexValue(char c) {
        return Character.digit(c,16);
    }

    /**
     * The isX checks accept ASCII digits only and gate every call to hexValue and octalValue, so
     * Character.digit never sees other Unicode digits here.
     */
    public static boolean isHexDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    /**
     * Logs the parsed tree through Logger; the closing tag is logged as a separate line.
     */
    public void dump()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<response id=");
        Tuple.formatVal(sb,id,"string");
        sb.append(">");
        if (thisVal != null) thisVal.serialize(sb,1);
        if (returnVal != null) returnVal.serialize(sb,1);
        Logger.d(sb.toString());
        Logger.d("</response>");
    }
}
