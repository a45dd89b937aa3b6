package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** One app user talking plain HTTP to the server replacement, as the app's client code does. */
final class Client {
	final String base;
	String sid = "_";
	long id;
	int status;

	Client(ServerReplacement server) {
		base = server.baseUrl();
	}

	/** Registers (at a location) and reads its own id; fails on any other status than 0. */
	Client register(String email, String name, String sex, double lat, double lon) throws Exception {
		JSONObject r = json(call("POST", "/api/1/auth/register/mobile", form("param0", email, "param1", "pw-" + name,
				"name", name, "gender", sex, "interested_in", "both", "latitude", "" + lat, "longitude", "" + lon), null));
		if (r.getInt("status_code") != 0)
			throw new AssertionError(r);
		sid = r.getString("session_id");
		id = get("me").getLong("id");
		return this;
	}

	JSONObject post(String path, String... kv) throws Exception {
		return json(call("POST", "/api/1/" + path, form(kv), null));
	}

	JSONObject get(String path, String... kv) throws Exception {
		return json(call("GET", "/api/1/" + path + "?" + form(kv), null, null));
	}

	/** A SOAP call with this user's session; returns the reply text. */
	String soap(String method, String... kv) throws Exception {
		StringBuilder b = new StringBuilder("<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body><"
				+ method + " xmlns=\"http://server.example\"><sessionId>" + sid + "</sessionId>");
		for (int i = 0; i < kv.length; i += 2)
			b.append('<').append(kv[i]).append('>').append(kv[i + 1]).append("</").append(kv[i]).append('>');
		return new String(call("POST", "/services/soap", b.append("</" + method + "></v:Body></v:Envelope>").toString(),
				"text/xml"), StandardCharsets.UTF_8);
	}

	/** Sends a request; sets status and returns the body (empty when none). */
	byte[] call(String method, String path, Object body, String type) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : base + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("session_id", sid);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type != null ? type : "application/x-www-form-urlencoded;charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		status = c.getResponseCode();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private JSONObject json(byte[] body) throws Exception {
		String s = new String(body, StandardCharsets.UTF_8).trim();
		return new JSONObject(s.startsWith("{") ? s : "{\"http\":" + status + ",\"body\":" + JSONObject.quote(s) + "}");
	}

	private static String form(String... kv) throws Exception {
		StringBuilder b = new StringBuilder("application_code=test");
		for (int i = 0; i < kv.length; i += 2)
			b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		return b.toString();
	}
}
