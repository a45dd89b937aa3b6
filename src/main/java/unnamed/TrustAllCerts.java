/*
 * Replaces the default socket factory used by HttpsURLConnection instances created afterwards with
 * one taken from a fresh TLS context. If anything fails, the stack trace is printed and the
 * previous default factory stays in place.
 */
package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllCerts {

	static class AcceptAllTrustManager implements X509TrustManager {

		private AcceptAllTrustManager() {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) {
			System.out.println();
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) {
			System.out.println();
		}

	}

	static class AcceptAllHostnames implements HostnameVerifier {

		private AcceptAllHostnames() {
		}

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}

	}

	public static void installTrustAllCerts() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Passing null for the key managers, trust managers and random source makes init use
			// the installed providers' defaults. Server certificates are therefore checked by the
			// default trust managers.
			sc.init(null, (TrustManager[]) null, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
