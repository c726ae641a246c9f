// Replacement of library ksoap2-android, written from its callers in this project: rux/ws/WSAsyncTask.java
// (SoapEnvelope.VER11, passed to HttpsTransportSE.call). Writes a SOAP 1.1 envelope and reads the reply's Body.
package org.ksoap2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public final int version;
    /** First element inside the Body of the last reply read by parse, or null. */
    protected Element bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Appends the Body content; subclasses write their outgoing object. */
    protected void writeBody(StringBuilder out) {
    }

    /** The whole request: Envelope with prefixes v (envelope), i (XML schema instance), d (XML schema). */
    public String toXml() {
        StringBuilder out = new StringBuilder();
        out.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD).append("\"><v:Body>");
        writeBody(out);
        out.append("</v:Body></v:Envelope>");
        return out.toString();
    }

    /**
     * Reads a reply envelope. A SOAP Fault in the Body is thrown as an IOException carrying its faultstring.
     */
    public void parse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Malformed SOAP reply: " + e.getMessage(), e);
        }
        Element body = firstChild(doc.getDocumentElement(), "Body");
        if (body == null) {
            throw new IOException("SOAP reply without Body");
        }
        bodyIn = firstChild(body, null);
        if (bodyIn != null && "Fault".equals(localName(bodyIn)) && ENV.equals(bodyIn.getNamespaceURI())) {
            Element faultString = firstChild(bodyIn, "faultstring");
            // In this stub a fault is a plain IOException; ksoap2 throws SoapFault, an IOException
            // subclass that also keeps the fault code and detail.
            throw new IOException(faultString != null ? faultString.getTextContent() : "SOAP Fault");
        }
    }

    /** First child element of parent, with the given local name if name is not null. */
    protected static Element firstChild(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    protected static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }
}
