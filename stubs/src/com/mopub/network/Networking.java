/*
 * Stand-in for the MoPub ads SDK (com.mopub.network): the SDK's networking helpers.
 */
package com.mopub.network;

/** Networking helpers. */
public class Networking {

	/** The device's default HTTP user agent (the http.agent system property), or null if unset. */
	public static String getCachedUserAgent() {
		return System.getProperty("http.agent");
	}
}
