package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import server.ServerReplacement;

/**
 * Test helper: accounts on the server replacement, made over plain HTTP because the app's login
 * classes are not in the build yet, and the app's plain request classes as the REST client
 * (RestCallFactoryImpl waits for RestCallHelper).
 */
final class Accounts {

    private Accounts() {
    }

    static RequestFactory plainCalls() {
        return new RequestFactory() {
            @Override
            public RestPostCall createRequest(String request, boolean authenticated) {
                return new RestPostCall(request, authenticated);
            }

            @Override
            public ServerRequest createServerRequest(String request, boolean authenticated) {
                return new ServerRequest(request, authenticated);
            }
        };
    }

    /** Registers a user in Springfield; returns its session id and user id. */
    static String[] register(ServerReplacement server, String email, String name) throws Exception {
        JSONObject reply = new JSONObject(call(server, "_", "auth/register/mobile", "param0=" + email
                + "&param1=secret&name=" + name + "&gender=female&interested_in=both&latitude=40.1&longitude=-75.2"
                + "&city_name=Springfield&state_name=PA&country_name=USA"));
        String sid = reply.getString("session_id");
        return new String[] {sid, String.valueOf(new JSONObject(call(server, sid, "me", null)).getLong("id"))};
    }

    /** A form POST (or a GET when body is null) with the given session. */
    static String call(ServerReplacement server, String sid, String path, String body) throws Exception {
        return post(server.baseUrl() + "/api/1/" + path, sid, body);
    }

    /** A SOAP call of the given method with the session and parameters (name, value, ...). */
    static String soap(ServerReplacement server, String sid, String method, String... params) throws Exception {
        StringBuilder call = new StringBuilder("<Envelope><Body><" + method + "><sessionId>" + sid + "</sessionId>");
        for (int i = 0; i < params.length; i += 2) {
            call.append("<" + params[i] + ">" + params[i + 1] + "</" + params[i] + ">");
        }
        return post(server.baseUrl() + "/services/soap", sid, call + "</" + method + "></Body></Envelope>");
    }

    /** As text, what the server holds that no call reads back, e.g. its data batches or push tokens. */
    static String held(ServerReplacement server, String field) {
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) { // as the server's calls change it
            return String.valueOf((Object) ReflectionHelpers.getField(store, field));
        }
    }

    private static String post(String url, String sid, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("session_id", sid);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
        }
        return reply.toString("UTF-8");
    }
}
