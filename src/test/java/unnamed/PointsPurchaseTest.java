/*
 * One server replacement and a local proxy in front of it run for the whole class. The server URL
 * property points at the proxy, so the app's calls pass through it, and the proxy answers purchase
 * verification itself and records each call in verified. Before each test a new buyer is
 * registered, the session and current user are set from it, and verified is cleared. After each
 * test, billing goes back to unpaid and any payment screen is destroyed. Each test opens the
 * points screen, waits until it is ready, clicks, and builds the started activity by hand.
 * Balances are read from the server with the buyer's session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.belranix.android.activities.PaymentMethods;
import com.belranix.android.activities.points.EarnFreePointsActivity;
import com.belranix.android.activities.points.PointsActivity;
import com.branovan.android.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.ServerReplacement;

/**
 * The points screen on the server replacement: it shows the balance and plans the server gives; a
 * plan's purchase ends unpaid through the app's failure path while the store stand-in answers
 * unpaid; with the store set to paid (tests only) and the one verification answer served here (the
 * server replacement verifies no purchase), the app consumes the purchase and credits its points.
 * With no offer wall to show, the earn-free-points screen says there are no offers.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsPurchaseTest {

    private static ServerReplacement server;
    /**
     * Bound to a loopback port the system chooses. Its handler runs on the HttpServer's own
     * thread, not on the test thread.
     */
    private static HttpServer verifier;
    /**
     * It is a CopyOnWriteArrayList because the proxy's handler adds to it on its own thread while
     * the test reads it. Each entry is one verification call's query and body joined with an
     * ampersand.
     */
    private static final List<String> verified = new CopyOnWriteArrayList<String>();
    /**
     * The server lives for the whole class, so this counter gives each test's buyer a new address:
     * buyer1, buyer2 and so on.
     */
    private static int users;

    private String[] me;
    private ActivityController<PaymentMethods> payment;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ServerReplacement.start();
        verifier = verifyingProxy(server.baseUrl());
        // The proxy was created with port 0, so the port the system chose is read back here to
        // build the URL.
        System.setProperty(ServerReplacement.URL_PROPERTY,
                "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + verifier.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        // stop(0) closes the proxy without waiting for open exchanges. The property is cleared
        // last, so later code no longer finds this proxy's address.
        verifier.stop(0);
        server.stop();
        System.clearProperty(ServerReplacement.URL_PROPERTY);
    }

    @Before
    public void signIn() throws Exception {
        me = Accounts.register(server, "buyer" + (++users) + "@example.com", "Buyer");
        SoapRequester.setSessionId(me[0]);
        // The profile call uses the session set on the line above, so the order of these two lines
        // matters.
        CurrentUser.setUser(ProfileApi.getMyProfile());
        verified.clear();
    }

    @After
    public void unpaid() {
        // The paid flag is static, so it is reset after every test; the test that needs paid sets
        // it itself.
        IInAppBillingService.setPaid(false);
        // a payment screen left open keeps listening for purchases
        if (payment != null) {
            payment.destroy();
        }
    }

    @Test
    public void theScreenShowsTheServersBalanceAndPlans() throws Exception {
        PointsActivity points = openPointsScreen();

        // The expected text is the server's points formatted with formatNumberUk, so a match shows
        // the screen displays the server's value.
        assertEquals(AppUtils.formatNumberUk(serverPoints()),
                ((TextView) points.findViewById(R.id.points_current_points)).getText().toString());
        // The second plan button shows +300.
        assertEquals("+300", ((TextView) points.findViewById(R.id.points_button_2).findViewById(R.id.points_button_points))
                .getText().toString());
    }

    @Test
    public void aPurchaseTheStoreLeavesUnpaidEndsCancelled() throws Exception {
        int before = serverPoints();
        PointsActivity points = openPointsScreen();
        points.findViewById(R.id.points_button_1).performClick();

        payment = Robolectric.buildActivity(PaymentMethods.class,
                shadowOf(points).getNextStartedActivityForResult().intent).setup();

        // setup alone runs the purchase to its end while billing answers unpaid. The screen
        // finishes cancelled, no verification reaches the proxy, and the balance does not change.
        assertTrue(payment.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment.get()).getResultCode());
        assertTrue(verified.isEmpty());
        assertEquals(before, serverPoints());
    }

    @Test
    public void aPaidPurchaseTheServerVerifiesIsConsumedAndCredited() throws Exception {
        IInAppBillingService.setPaid(true);
        PointsActivity points = openPointsScreen();
        points.findViewById(R.id.points_button_1).performClick();
        ShadowActivity.IntentForResult toPayment = shadowOf(points).getNextStartedActivityForResult();
        payment = Robolectric.buildActivity(PaymentMethods.class, toPayment.intent).setup();

        // the store's purchase screen answers with what the store stand-in put in its buy intent
        ShadowActivity.IntentSenderRequest store = shadowOf(payment.get()).getLastIntentSenderRequest();
        Intent storeResult = shadowOf(((RoboIntentSender) store.intentSender).getPendingIntent()).getSavedIntent();
        // onActivityResult is called by reflection with the request code of the sender request, so
        // the payment screen handles it as the answer to its own request.
        ReflectionHelpers.callInstanceMethod(payment.get(), "onActivityResult", ClassParameter.from(int.class, store.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, storeResult));
        // The screen finishes only after its work on the store's answer, so the checks below wait
        // for that.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return payment.get().isFinishing();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(payment.get()).getResultCode());
        assertEquals(1, verified.size());
        // The recorded query and body must name product_id=points_100, the plan behind the first
        // button.
        assertTrue(verified.get(0).contains("product_id=points_100"));
        // An empty in-app purchase list shows the purchase was consumed, not just verified.
        assertTrue(IInAppBillingService.bind(RuntimeEnvironment.getApplication()).getPurchases(3,
                RuntimeEnvironment.getApplication().getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        // The payment result is passed back to the points screen by hand, and the screen's toast
        // reports 100 points added.
        shadowOf(points).receiveResult(toPayment.intent, Activity.RESULT_OK, shadowOf(payment.get()).getResultIntent());
        assertEquals(points.getString(R.string.points_added, 100),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void theEarnLinkSaysWhenThereAreNoOffers() throws Exception {
        PointsActivity points = openPointsScreen();
        points.findViewById(R.id.earn_free_points_text).performClick();
        EarnFreePointsActivity earn = Robolectric.buildActivity(EarnFreePointsActivity.class,
                shadowOf(points).getNextStartedActivity()).setup().get();
        earn.findViewById(R.id.download_apps_btn_inner).performClick();

        assertEquals(earn.getString(R.string.points_no_offers), ShadowToast.getTextOfLatestToast());
    }

    private PointsActivity openPointsScreen() throws Exception {
        final PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The tests click this button as soon as the method returns, so it must already
                // have a click listener.
                return points.findViewById(R.id.points_button_1).hasOnClickListeners();
            }
        });
        return points;
    }

    private int serverPoints() throws Exception {
        // Reads the balance directly from the server's me call with the buyer's session, whatever
        // any screen shows.
        return new JSONObject(Accounts.call(server, me[0], "me", null)).getInt("points");
    }

    /**
     * Answers the purchase verification (payments/google) as verified and passes every other call
     * on to the server replacement.
     */
    private static HttpServer verifyingProxy(final String target) throws IOException {
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            // The body is read before the branch so it can be either recorded or forwarded.
            byte[] body = readAll(exchange.getRequestBody());
            int status = 200;
            byte[] reply = "{}".getBytes("UTF-8");
            if (exchange.getRequestURI().getPath().equals("/api/1/payments/google")) {
                // Query and body are joined so a product_id sent in either one can be found. The
                // reply stays 200 with {}.
                verified.add(exchange.getRequestURI().getRawQuery() + "&" + new String(body, "UTF-8"));
            } else {
                // The target is joined with the request URI, so path and query are kept. Only the
                // method and the three headers below are copied; any other request header is not
                // forwarded.
                HttpURLConnection call = (HttpURLConnection) new URL(target + exchange.getRequestURI()).openConnection();
                call.setRequestMethod(exchange.getRequestMethod());
                for (String header : new String[] {"Content-Type", "session_id", "SOAPAction"}) {
                    if (exchange.getRequestHeaders().getFirst(header) != null) {
                        call.setRequestProperty(header, exchange.getRequestHeaders().getFirst(header));
                    }
                }
                // Output is turned on only when a body exists, so a call without a body is
                // forwarded without one.
                if (body.length > 0) {
                    call.setDoOutput(true);
                    try (OutputStream out = call.getOutputStream()) {
                        out.write(body);
                    }
                }
                status = call.getResponseCode();
                // Statuses of 400 and above are read from the error stream because getInputStream
                // throws for them. readAll turns a null error stream into an empty reply.
                reply = readAll(status < 400 ? call.getInputStream() : call.getErrorStream());
                if (call.getContentType() != null) {
                    exchange.getResponseHeaders().set("Content-Type", call.getContentType());
                }
            }
            // A length of -1 tells HttpServer there is no body; passing 0 would mean a chunked
            // body of unknown length.
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            if (reply.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
            exchange.close();
        });
        proxy.start();
        return proxy;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // getErrorStream can return null, which gives an empty array. A stream that is read is
        // closed here.
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                all.write(buffer, 0, n);
            }
            in.close();
        }
        return all.toByteArray();
    }
}
