/*
 * Stand-in replacement for the ksoap2 library (org.ksoap2): a SOAP Fault read from a reply, its
 * message the fault's faultstring.
 */
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault, left in bodyIn when the reply's Body holds one. */
public class SoapFault extends IOException {

	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
