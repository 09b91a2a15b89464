// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SOAP 1.1 request in .NET style and reads the answer.
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Never read here: createRequestData always writes the same .NET-style form, whatever this
     * flag holds, while ksoap2 changes its output by it.
     */
    public boolean dotNet;
    private SoapObject bodyOut;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    public Object getResponse() {
        return response;
    }

    /** The request envelope as UTF-8 bytes. */
    public byte[] createRequestData() {
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
                .append(" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">")
                .append("<v:Header /><v:Body>");
        sb.append('<').append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace))
                .append("\" id=\"o0\" c:root=\"1\">");
        for (PropertyInfo pi : bodyOut.properties) {
            sb.append('<').append(pi.name);
            if (pi.value == null) {
                sb.append(" i:null=\"true\" />");
            } else {
                sb.append(" i:type=\"d:").append(xsdType(pi.value)).append("\">")
                        .append(escape(String.valueOf(pi.value))).append("</").append(pi.name).append('>');
            }
        }
        sb.append("</").append(bodyOut.name).append("></v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads an answer envelope: the first child of the response element becomes the response; a fault is thrown. */
    public void parseResponse(byte[] data) throws SoapFault, XmlPullParserException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());
            doc = db.parse(new ByteArrayInputStream(data));
        } catch (Exception e) {
            throw new XmlPullParserException(String.valueOf(e.getMessage()), null, e);
        }
        Element body = child(doc.getDocumentElement(), "Body");
        if (body == null) {
            throw new XmlPullParserException("SOAP Body expected");
        }
        Element first = child(body, null);
        if (first != null && "Fault".equals(first.getLocalName())) {
            throw new SoapFault(text(child(first, "faultcode")), text(child(first, "faultstring")));
        }
        Element result = first == null ? null : child(first, null);
        if (result == null) {
            response = null;
        } else if (child(result, null) != null || result.getTextContent().isEmpty()) {
            // Child elements are not read: this SoapObject keeps only its namespace and name, with
            // no properties, whereas ksoap2 fills in the nested values.
            response = new SoapObject(result.getNamespaceURI(), result.getLocalName());
        } else {
            response = new SoapPrimitive(result.getTextContent());
        }
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent();
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Double) {
            return "double";
        } else if (value instanceof Boolean) {
            return "boolean";
        }
        return "string";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
