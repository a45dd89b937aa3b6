/*
 * Stand-in replacement for the ksoap2 library (org.ksoap2.serialization): one named property of a
 * SoapObject.
 */
package org.ksoap2.serialization;

/** A property's name and value, filled by SoapObject.getPropertyInfo. */
public class PropertyInfo {

	String name;
	Object value;

	public String getName() {
		return name;
	}
}
