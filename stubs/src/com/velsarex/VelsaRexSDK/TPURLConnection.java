/*
 * Stand-in for the VelsaRex network-acceleration SDK (com.velsarex.VelsaRexSDK): opens connections
 * through the SDK. Nothing is accelerated: this opens the plain URL connection.
 */
package com.velsarex.VelsaRexSDK;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/** Connection opener. */
public class TPURLConnection {

	/** The plain connection of new URL(url). */
	public static URLConnection openConnection(String url) throws IOException {
		return new URL(url).openConnection();
	}
}
