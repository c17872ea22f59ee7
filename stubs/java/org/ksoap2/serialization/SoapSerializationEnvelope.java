// Stand-in for the ksoap2 library's org.ksoap2.serialization.SoapSerializationEnvelope (only what WebCommunication uses).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes the request envelope and reads the response envelope of one SOAP 1.1 call. With dotNet
 * the method element declares its namespace as the default one, so its properties are in it too
 * (what a .NET service expects); without it the properties are unqualified.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	private SoapObject request;
	private SoapPrimitive response;

	public SoapSerializationEnvelope(int version) {
		// Only SOAP 1.1 is accepted here; ksoap2 also accepts SoapEnvelope.VER10 and VER12.
		if (version != VER11) {
			throw new IllegalArgumentException("only SOAP 1.1 is supported: " + version);
		}
	}

	public void setOutputSoapObject(SoapObject request) {
		this.request = request;
	}

	/** The first child of the response element, or null when there is none or it is nil. */
	public Object getResponse() {
		return response;
	}

	/** Used by HttpTransportSE: the request envelope as UTF-8 bytes. */
	public byte[] createRequestData() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI)
				.append("\" xmlns:xsd=\"").append(XSD).append("\"><soap:Body>");
		String method = dotNet ? request.name : "n0:" + request.name;
		xml.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.propertyNames.size(); i++) {
			String name = request.propertyNames.get(i);
			Object value = request.propertyValues.get(i);
			if (value == null) {
				xml.append('<').append(name).append(" xsi:nil=\"true\" />");
			} else {
				// Every value is written as its toString() text; ksoap2 writes a nested SoapObject
				// as child elements instead.
				xml.append('<').append(name).append('>').append(escape(value.toString()))
						.append("</").append(name).append('>');
			}
		}
		xml.append("</").append(method).append("></soap:Body></soap:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Used by HttpTransportSE: reads a response envelope; a soap:Fault or a malformed one throws. */
	public void parseResponse(InputStream in) throws IOException {
		response = null;
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// a parser without this feature; the service's answers have no DOCTYPE anyway
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // throw on errors, print nothing
			document = builder.parse(in);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("unreadable SOAP response: " + e.getMessage(), e);
		}
		Element envelope = document.getDocumentElement();
		Element body = firstChild(envelope);
		if (!isSoap(envelope, "Envelope") || body == null || !isSoap(body, "Body")) {
			throw new IOException("not a SOAP 1.1 envelope");
		}
		Element answer = firstChild(body);
		if (answer == null) {
			return;
		}
		if (isSoap(answer, "Fault")) {
			// The fault is thrown during the call, as a plain IOException; ksoap2 stores it in the
			// envelope, and its getResponse throws it as a SoapFault.
			throw new IOException("SOAP fault " + childText(answer, "faultcode") + ": "
					+ childText(answer, "faultstring"));
		}
		Element result = firstChild(answer);
		if (result != null && !"true".equals(result.getAttributeNS(XSI, "nil"))) {
			// Only the text of the result is kept, even when the result has child elements, so
			// getResponse never gives a SoapObject; ksoap2 would give one for a structured result.
			response = new SoapPrimitive(result.getTextContent());
		}
	}

	private static boolean isSoap(Element element, String localName) {
		return ENV.equals(element.getNamespaceURI()) && localName.equals(element.getLocalName());
	}

	private static Element firstChild(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String childText(Element parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && localName.equals(node.getLocalName())) {
				return node.getTextContent();
			}
		}
		return "";
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			case '\r': out.append("&#13;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
