package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SOAP calls round-trip against a loopback endpoint, built and read the way SoapRequester and
 * SoapCalls do (those are not in the build yet, so the test repeats their steps).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoapTransportTest {

    private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Header/><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

    private HttpServer server;
    private String seenMethod;
    private String seenRequest;
    private String seenAction;
    private String seenContentType;

    /** Answers every POST with the given status and body wrapped in a SOAP envelope. */
    private String startServer(final int status, String body) throws Exception {
        final byte[] reply = String.format(ENVELOPE, body).getBytes("UTF-8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/soap", exchange -> {
            seenMethod = exchange.getRequestMethod();
            seenAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            seenContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = is.read(buffer)) != -1; ) in.write(buffer, 0, n);
            }
            seenRequest = in.toString("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/services/soap";
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** SoapRequester.performCall's transport steps; returns bodyIn. */
    private static Object call(String url, SoapObject request, HttpTransportSE[] transportOut) throws Exception {
        HttpTransportSE transport = new HttpTransportSE(url, 120000);
        transport.debug = true;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        transport.call(request.getName(), envelope);
        transportOut[0] = transport;
        return envelope.bodyIn;
    }

    @Test
    public void isLoggedInSendsTheSessionAndReadsSuccess() throws Exception {
        String url = startServer(200, "<ns:GCIsLoggedInResponse xmlns:ns=\"http://base\"><ns:return>"
                + "<success>true</success></ns:return></ns:GCIsLoggedInResponse>");
        // SoapCalls.isLoggedIn's request
        SoapObject req = new SoapObject("http://base", "GCIsLoggedIn");
        req.addProperty("sessionId", "s<1>&\"2\"");
        HttpTransportSE[] transport = new HttpTransportSE[1];

        Object bodyIn = call(url, req, transport);

        assertEquals("POST", seenMethod);
        assertEquals("GCIsLoggedIn", seenAction);
        assertTrue(seenContentType, seenContentType.startsWith("text/xml"));
        assertTrue(seenRequest, seenRequest.contains("<GCIsLoggedIn xmlns=\"http://base\">"));
        assertTrue(seenRequest, seenRequest.contains("<sessionId>s&lt;1&gt;&amp;\"2\"</sessionId>"));
        assertTrue(seenRequest, seenRequest.contains("Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\""));
        assertEquals(seenRequest, transport[0].requestDump);
        assertTrue(transport[0].responseDump.contains("<success>true</success>"));
        // SoapRequester: a SoapObject body is the response; SoapCalls reads return/success
        assertTrue(bodyIn instanceof SoapObject);
        SoapObject res = (SoapObject) ((SoapObject) bodyIn).getProperty("return");
        assertTrue(Boolean.parseBoolean(res.getProperty("success").toString()));
    }

    @Test
    public void chatUpdateKeepsRepeatedEntriesInOrder() throws Exception {
        String url = startServer(200, "<ns:R xmlns:ns=\"http://server.example\"><ns:return>"
                + "<loggedIn>true</loggedIn>"
                + "<messageArray><id>1</id><description>a &amp; b</description></messageArray>"
                + "<notificationArray><messageType>54</messageType><fromUser><id>7</id></fromUser></notificationArray>"
                + "<messageArray><id>2</id><description>c</description></messageArray>"
                + "</ns:return></ns:R>");
        SoapObject req = new SoapObject("http://server.example", "GCGetUpdateInfoWithTimestamp50");
        req.addProperty("timeStamp", 5L);

        SoapObject res = (SoapObject) ((SoapObject) call(url, req, new HttpTransportSE[1])).getProperty("return");

        assertTrue(seenRequest, seenRequest.contains("<timeStamp>5</timeStamp>"));
        // SoapCalls.fetchChatAndNotifications' loop
        List<String> read = new ArrayList<>();
        PropertyInfo pInfo = new PropertyInfo();
        for (int i = 0; i < res.getPropertyCount(); i++) {
            res.getPropertyInfo(i, pInfo);
            if (pInfo.getName().equals("messageArray")) {
                SoapObject message = (SoapObject) res.getProperty(i);
                read.add(message.getProperty("id") + ":" + message.getPropertySafely("description", null));
            } else if (pInfo.getName().equals("notificationArray")) {
                SoapObject fromUser = (SoapObject) ((SoapObject) res.getProperty(i)).getProperty("fromUser");
                read.add("n" + fromUser.getProperty("id"));
            }
        }
        assertEquals("[1:a & b, n7, 2:c]", read.toString());
        assertFalse(res.hasProperty("appConfigChanged"));
    }

    @Test
    public void faultBodyIsASoapFaultWithItsMessage() throws Exception {
        String url = startServer(500, "<soapenv:Fault><faultcode>soapenv:Server</faultcode>"
                + "<faultstring>session expired</faultstring></soapenv:Fault>");

        Object bodyIn = call(url, new SoapObject("http://server.example", "GCGetNewNotifications29"), new HttpTransportSE[1]);

        // SoapRequester: a body that is not a SoapObject is read as a fault
        assertFalse(bodyIn instanceof SoapObject);
        assertEquals("session expired", ((SoapFault) bodyIn).getMessage());
    }
}
