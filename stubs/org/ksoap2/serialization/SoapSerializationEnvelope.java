// Replacement of library ksoap2-android, written from its callers in this project: rux/ws/WSAsyncTask.java
// (new SoapSerializationEnvelope(SoapEnvelope.VER11), setOutputSoapObject, getResponse).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private Object bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(StringBuilder out) {
        if (bodyOut instanceof SoapObject) {
            ((SoapObject) bodyOut).write(out);
        }
    }

    /**
     * The text of the first child element of the reply Body's first element, or null when the reply
     * has no such element.
     */
    public Object getResponse() {
        Element ret = firstChild(bodyIn, null);
        if (ret == null) {
            return null;
        }
        // Always text in this stub; ksoap2 gives a SoapObject for a structured reply.
        return new SoapPrimitive(ret.getNamespaceURI(), localName(ret), ret.getTextContent());
    }
}
