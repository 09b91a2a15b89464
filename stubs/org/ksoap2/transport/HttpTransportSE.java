// Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 envelope over HttpURLConnection (JVM proxy settings apply).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    public boolean debug;
    public String requestDump;
    public String responseDump;
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequestData();
        if (debug) {
            requestDump = new String(request, StandardCharsets.UTF_8);
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        // No User-Agent or Accept-Encoding header is sent, whereas ksoap2 also sets these and asks
        // for gzip.
        con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        con.setRequestProperty("SOAPAction", soapAction);
        con.setFixedLengthStreamingMode(request.length);
        try (OutputStream os = con.getOutputStream()) {
            os.write(request);
        }
        int status = con.getResponseCode();
        byte[] response;
        try (InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream()) {
            response = in == null ? new byte[0] : in.readAllBytes();
        }
        if (debug) {
            responseDump = new String(response, StandardCharsets.UTF_8);
        }
        if (status != HttpURLConnection.HTTP_OK) {
            try {
                envelope.parseResponse(response);
            } catch (XmlPullParserException e) {
                // not a SOAP answer: reported as the HTTP failure below
            }
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        envelope.parseResponse(response);
    }
}
