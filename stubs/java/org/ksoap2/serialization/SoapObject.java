// Stand-in for the ksoap2 library's org.ksoap2.serialization.SoapObject (only what WebCommunication uses).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** The method element of a request: a name in a namespace and its ordered properties. */
public class SoapObject {

	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a property; its value is sent as value.toString() (null is sent as xsi:nil). */
	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}
}
