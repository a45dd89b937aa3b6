/*
 * Stand-in replacement for the ksoap2 library (org.ksoap2.serialization): writes a SoapObject as the
 * SOAP 1.1 request body and reads a reply's body into SoapObjects and SoapPrimitives.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** The envelope the app sends and reads: request properties are written as text elements. */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** True: the method element declares its namespace as the default one, so its children share it. */
	public boolean dotNet;

	private SoapObject bodyOut;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	@Override
	public void write(XmlSerializer writer) throws IOException {
		writer.startDocument("UTF-8", null);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Header").endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		String ns = bodyOut.namespace;
		writer.setPrefix(dotNet ? "" : "n0", ns);
		writer.startTag(ns, bodyOut.getName());
		String childNs = dotNet ? ns : "";
		for (PropertyInfo p : bodyOut.properties) {
			writer.startTag(childNs, p.name);
			if (p.value != null) {
				writer.text(p.value.toString());
			}
			writer.endTag(childNs, p.name);
		}
		writer.endTag(ns, bodyOut.getName());
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.endDocument();
	}

	/**
	 * Sets bodyIn to the Body's first element as a SoapObject, or to a SoapFault when it is a Fault.
	 * Works with or without namespace processing on the parser.
	 */
	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.nextTag() != XmlPullParser.START_TAG || !"Envelope".equals(localName(parser))) {
			throw new XmlPullParserException("not a SOAP envelope", parser, null);
		}
		while (parser.next() != XmlPullParser.START_TAG || !"Body".equals(localName(parser))) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP Body", parser, null);
			}
		}
		bodyIn = null;
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		String name = localName(parser);
		Object body = read(parser, name);
		if ("Fault".equals(name)) {
			Object message = body instanceof SoapObject ? ((SoapObject) body).getPropertySafely("faultstring", name) : body;
			bodyIn = new SoapFault(String.valueOf(message));
		} else {
			bodyIn = body;
		}
	}

	/**
	 * Reads the element the parser stands on: with child elements it becomes a SoapObject holding
	 * them in order (a repeated name stays repeated), with text a SoapPrimitive. An empty element is an
	 * empty SoapObject named "anyType" (the app skips its text "anyType{}").
	 */
	private static Object read(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
		String ns = parser.getNamespace();
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(ns, name);
				}
				String child = localName(parser);
				object.addProperty(child, read(parser, child));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		if (object != null) {
			return object;
		}
		return text.length() > 0 ? new SoapPrimitive(text.toString()) : new SoapObject(ns, "anyType");
	}

	private static String localName(XmlPullParser parser) {
		String name = parser.getName();
		return name.substring(name.indexOf(':') + 1);
	}
}
