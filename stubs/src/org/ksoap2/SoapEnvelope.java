/*
 * Stand-in replacement for the ksoap2 library (org.ksoap2): a small working SOAP 1.1 client with only
 * the members the app calls.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** A SOAP 1.1 envelope: writes the request body and reads the reply into bodyIn. */
public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	/** The SOAP 1.1 envelope namespace. */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The first element of the reply's Body: a SoapObject, or a SoapFault. */
	public Object bodyIn;

	protected SoapEnvelope(int version) {
	}

	/** Writes the whole request envelope. */
	public abstract void write(XmlSerializer writer) throws IOException;

	/** Reads a reply envelope, setting bodyIn. */
	public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
