// Stand-in for the ksoap2 library's org.ksoap2.transport.HttpTransportSE (only what WebCommunication uses).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Posts a SOAP 1.1 envelope to one URL over java.net.HttpURLConnection. */
public class HttpTransportSE {

	private static final int TIMEOUT_MS = 20000;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends the envelope's request and reads the answer into it. A transport error, an HTTP error
	 * status or a soap:Fault throws.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.createRequestData();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}
			int status = connection.getResponseCode();
			if (status / 100 != 2) {
				String reason = "HTTP " + status + " " + connection.getResponseMessage();
				try (InputStream err = connection.getErrorStream()) {
					if (err != null) {
						// a fault in the body throws with its faultstring
						envelope.parseResponse(err);
					}
				} catch (IOException e) {
					throw new IOException(reason + ": " + e.getMessage(), e);
				}
				throw new IOException(reason);
			}
			try (InputStream in = connection.getInputStream()) {
				envelope.parseResponse(in);
			}
		} finally {
			connection.disconnect();
		}
	}
}
