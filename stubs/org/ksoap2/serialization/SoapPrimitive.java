// Replacement of library ksoap2-android, written from its callers in this project: rux/ws/WSAsyncTask.java
// (the cast of getResponse() and toString()). A text value read from a reply.
package org.ksoap2.serialization;

public class SoapPrimitive {

    final String namespace;
    final String name;
    final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
