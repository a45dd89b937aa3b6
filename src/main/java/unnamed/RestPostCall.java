/*
 * Sends one API method as a form-encoded POST. execute() builds the URL from the plain or https
 * base, adds a rand token, and checks that the parameters come in pairs. It then encodes them into
 * the body and hands over to callWithRetries(), which runs call() for each attempt. call() opens
 * the connection, sets session and content headers, runs configureConnection(), writes the body
 * and reads the reply through readResponse(). call() uses the url and requestBody fields set by
 * execute(), so execute() must run first.
 */
package unnamed;

import com.belranix.android.BaseConstants;
import com.belranix.android.connector.jsoncalls.NoRetryServerErrorException;
import com.belranix.android.connector.jsoncalls.BelranixUserNotLoggedInException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class RestPostCall extends ApiRequest implements RestCall {
    private String requestBody = "";
    protected String url = "";

    public RestPostCall(String apiMethod, boolean useSession) {
        super(apiMethod, useSession);
    }

    public String execute() {
        if (BaseConstants.isTestMode()) {
            // Test mode forces plain http even after setSecure(true).
            secure = false;
        }

        url = (secure ? BaseConstants.httpsBaseUrl : BaseConstants
                .baseUrl) + "/api/1/" + apiMethod;

        String[] allParams = appendRandToken(params);

        // An odd count means a name without a value. Example: {"a","1","b"} plus the token gives 5
        // entries and throws before any network access.
        if (allParams != null && allParams.length % 2 != 0) {
            throw new RuntimeException(
                    "error in parameters count when calling " + apiMethod);
        }

        // Builds only the body, without base URL or "?", for example
        // "application_code=KEY&a=1&rand_token=<uuid>".
        String requestBody = buildUrl(apiMethod, false, allParams);

        if (BaseConstants.isTestMode()) {
            DebugLog.logVerbose("skoutrest", "POST: " + url + "; url: "
                    + requestBody);
        }

        this.requestBody = requestBody;

        return callWithRetries();
    }

    protected void configureConnection(HttpURLConnection connection) {
    }

    protected void onBeforeConnect() {
    }

    public String call() throws NoRetryServerErrorException,
            BelranixUserNotLoggedInException, IOException {

        HttpURLConnection connection = null;

        try {
            URL url = new URL(this.url);
            if (secure) {
                // The hook runs only for secure requests, before the connection is opened.
                onBeforeConnect();
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Redirects are not followed, so a 3xx reaches readResponse and becomes a retried
            // IOException.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");

            if (useSession) {
                String sessionId = SoapRequester
                        .getSessionId(AppContext.getApplication());

                if (sessionId == null || sessionId.length() == 0) {
                    // A missing session is sent as "_" so the header is always present; the server
                    // can then answer 403 and start reauthentication.
                    sessionId = "_";
                }

                connection.setRequestProperty("session_id", sessionId);
            }

            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // The length is counted in bytes of the already URL-encoded body.
            connection.setRequestProperty("Content-Length", ""
                    + Integer.toString(requestBody.getBytes().length));

            connection.setUseCaches(false);

            // Runs after the built-in headers so subclasses can add to or replace them.
            configureConnection(connection);

            DataOutputStream wr = new DataOutputStream(
                    connection.getOutputStream());
            // writeBytes sends the low byte of each char.
            wr.writeBytes(requestBody);
            wr.flush();
            wr.close();
            return readResponse(connection);
        } catch (MalformedURLException e) {
            // A bad URL or method is reported and returns null, which callWithRetries treats as
            // final, with no retry.
            onError(e);
            DebugLog.logException("skoutrest", e);
            return null;
        } catch (ProtocolException e) {
            onError(e);
            DebugLog.logException("skoutrest", e);
            return null;
        } finally {
            // Disconnects on every path, including after readResponse has read the whole body.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
