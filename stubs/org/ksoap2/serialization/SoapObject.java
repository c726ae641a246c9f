// Replacement of library ksoap2-android, written from its callers in this project: rux/ws/WSAsyncTask.java
// (new SoapObject(namespace, method), addProperty). The operation element of a request and its arguments.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    /**
     * Writes {namespace}name with one unqualified child element per property, in the order added.
     * A String-typed value gets i:type="d:string"; a null value is written as i:null="true".
     */
    void write(StringBuilder out) {
        out.append("<n0:").append(name).append(" xmlns:n0=\"").append(escape(namespace)).append("\">");
        for (PropertyInfo p : properties) {
            out.append('<').append(p.name);
            if (p.value == null) {
                out.append(" i:null=\"true\"/>");
                continue;
            }
            // Only String is typed in this stub; ksoap2 also writes i:type for other types it
            // maps, such as d:int for Integer.
            if (p.type == String.class) {
                out.append(" i:type=\"d:string\"");
            }
            out.append('>').append(escape(p.value.toString())).append("</").append(p.name).append('>');
        }
        out.append("</n0:").append(name).append('>');
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\r': b.append("&#13;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
