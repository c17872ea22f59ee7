// Stand-in for the ksoap2 library's org.ksoap2.serialization.SoapPrimitive (only what WebCommunication uses).
package org.ksoap2.serialization;

/** A simple value read from a SOAP response; toString() gives its text. */
public class SoapPrimitive {

	private final String value;

	SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
