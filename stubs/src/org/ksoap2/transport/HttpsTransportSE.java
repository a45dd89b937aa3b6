/*
 * Stand-in replacement for the ksoap2 library (org.ksoap2.transport): the SOAP transport over HTTPS,
 * addressed by host, port and file.
 */
package org.ksoap2.transport;

/** Sends SOAP calls to https://host:port/file; a port below 0 means the default one. */
public class HttpsTransportSE extends HttpTransportSE {

	public HttpsTransportSE(String host, int port, String file, int timeout) {
		super("https://" + host + (port < 0 ? "" : ":" + port) + file, timeout);
	}
}
