/*
 * Stand-in replacement for the ksoap2 library (org.ksoap2.serialization): a SOAP element with a
 * namespace, a name and ordered, possibly repeated, named properties.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A request to send, or an element of a reply with its children as properties. */
public class SoapObject {

	final String namespace;
	private final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Appends a property; a name may repeat. */
	public void addProperty(String name, Object value) {
		PropertyInfo p = new PropertyInfo();
		p.name = name;
		p.value = value;
		properties.add(p);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** The first property of that name; throws when there is none. */
	public Object getProperty(String name) {
		PropertyInfo p = find(name);
		if (p == null) {
			throw new RuntimeException("illegal property: " + name);
		}
		return p.value;
	}

	/** The first property of that name, or defaultThing when there is none. */
	public Object getPropertySafely(String name, Object defaultThing) {
		PropertyInfo p = find(name);
		return p == null ? defaultThing : p.value;
	}

	public boolean hasProperty(String name) {
		return find(name) != null;
	}

	public void setProperty(int index, Object value) {
		properties.get(index).value = value;
	}

	/** Copies the name and value of the property at index into info. */
	public void getPropertyInfo(int index, PropertyInfo info) {
		PropertyInfo p = properties.get(index);
		info.name = p.name;
		info.value = p.value;
	}

	private PropertyInfo find(String name) {
		for (PropertyInfo p : properties) {
			if (p.name.equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** name{prop=value; prop=value; } */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo p : properties) {
			sb.append(p.name).append('=').append(p.value).append("; ");
		}
		return sb.append('}').toString();
	}
}
