/*
 * Stand-in replacement for the ksoap2 library (org.ksoap2.serialization): a text value read from a
 * SOAP reply.
 */
package org.ksoap2.serialization;

/** The text of a leaf element of a SOAP reply. */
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
