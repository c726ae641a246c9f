// Replacement of library ksoap2-android, written from its callers in this project: rux/ws/WSAsyncTask.java
// (new HttpsTransportSE(host, port, file, timeout).call(action, envelope)). POSTs the envelope over HTTPS
// with the platform's HttpsURLConnection and its default certificate checks.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class HttpsTransportSE {

    private final String host;
    private final int port;
    private final String file;
    private final int timeout;

    /** timeout: connect and read timeout in milliseconds. */
    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this.host = host;
        this.port = port;
        this.file = file;
        this.timeout = timeout;
    }

    /**
     * Sends the envelope to https://host:port/file and reads the reply into it. A transport failure, a
     * SOAP Fault or an HTTP status other than 200 is thrown.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https", host, port, file).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream os = connection.getOutputStream();
            try {
                os.write(request);
            } finally {
                os.close();
            }
            int status = connection.getResponseCode();
            if (status == HttpsURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                try {
                    envelope.parse(is);
                } finally {
                    is.close();
                }
                return;
            }
            String contentType = connection.getContentType();
            InputStream es = connection.getErrorStream();
            if (es != null) {
                try {
                    if (contentType != null && contentType.contains("xml")) {
                        // a SOAP Fault is thrown here with its faultstring
                        envelope.parse(es);
                    }
                } finally {
                    es.close();
                }
            }
            // A plain IOException in this stub; ksoap2 throws HttpResponseException, an
            // IOException that carries the status code.
            throw new IOException("HTTP request failed, HTTP status: " + status);
        } finally {
            connection.disconnect();
        }
    }
}
