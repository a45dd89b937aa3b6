/*
 * Runs ServerRequest for the "me" path in two cases. One sends a session id no server knows and
 * expects the 403 to end the call. The other serves answers from a JDK HttpServer on a free
 * loopback port, which BaseConstants is pointed at through a system property. There, one 503 must
 * lead to a single retry whose body becomes the result. tearDown stops the local server only when
 * a test started one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.belranix.android.BaseConstants;
import com.branovan.android.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The retry rules of the GET calls (ServerRequest, the base of every read call): a 403 without a
 * stored login ends the call, a 5xx is tried again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerRequestTest extends PlainCallsBase {

    /**
     * Set only by the 5xx test; null otherwise, which tearDown checks.
     */
    private HttpServer failing;

    @After
    public void tearDown() {
        if (failing != null) {
            failing.stop(0);
        }
    }

    @Test
    public void a403WithoutAStoredLoginEndsTheCallWithNullAndNoRetry() {
        // No stored login goes with this id, so the 403 has nothing to renew and must end the
        // call.
        SoapRequester.setSessionId("unknown-session");
        ServerRequest request = new ServerRequest("me", true);

        assertNull(request.execute());
        assertFalse(request.wasSuccessful());
        // Zero counted attempts shows that no retry was made.
        assertEquals(0, request.getAttemptCount());
    }

    @Test
    public void a5xxIsTriedAgainAndTheNextAnswerIsTheResult() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // URL.
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/api/1/me", exchange -> {
            byte[] body = "{\"id\":7}".getBytes("UTF-8");
            // The first request gets 503 with no body (length -1); every later one gets 200 with
            // {"id":7}.
            if (calls.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(503, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        failing.start();
        System.setProperty(BaseConstants.SERVER_URL_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        // Rebuilds the server addresses so the URL property set just above applies to requests
        // made after it.
        BaseConstants.setServers(R.string.app_name);
        ServerRequest request = new ServerRequest("me", true);

        assertEquals(7, new JSONObject(request.execute()).getInt("id"));
        // The server is hit twice while the attempt count is 1, so the count covers the retries,
        // matching the 0 of the 403 case.
        assertEquals(2, calls.get());
        assertEquals(1, request.getAttemptCount());
    }
}
