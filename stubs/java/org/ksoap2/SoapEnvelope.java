// Stand-in for the ksoap2 library's org.ksoap2.SoapEnvelope (only what WebCommunication uses).
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1, the only version this stand-in speaks. */
	public static final int VER11 = 110;

	protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	protected static final String XSD = "http://www.w3.org/2001/XMLSchema";
}
