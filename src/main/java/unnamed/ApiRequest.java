/*
 * Runs HTTP API calls with retries: subclasses supply call() and execute(), and callWithRetries()
 * runs call() up to four times (once when single-attempt is set). Between tries it sleeps after
 * I/O failures, and on a not-logged-in error it asks reauthenticate() for a new session. After the
 * loop it stores elapsed time and attempt count, then calls the onFinished() hook, which can read
 * wasSuccessful(), getElapsed() and getAttemptCount(). readResponse() maps HTTP status codes to
 * the three exception kinds the loop tells apart. buildUrl() and appendParams() turn a flat
 * name-value array into a query string or form body that starts with the API key.
 */
package unnamed;

import com.belranix.android.BaseConstants;
import com.belranix.android.connector.jsoncalls.NoRetryServerErrorException;
import com.belranix.android.connector.jsoncalls.BelranixUserNotLoggedInException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.UUID;

public abstract class ApiRequest implements RestCall {
    /**
     * Flat array of alternating names and values: appendParams pairs index i with i + 1.
     */
    protected String[] params;
    protected String apiMethod;
    private boolean lastSucceeded;
    protected boolean useSession = true, secure = false;
    /**
     * singleAttempt cuts the try budget to one; retryAfterLogin set to false makes a not-logged-in
     * error end the loop at once.
     */
    private boolean singleAttempt = false, retryAfterLogin = true;

    /**
     * Set only by callWithRetries, as the try budget minus the tries left, so it counts retryable
     * failures rather than calls.
     */
    private int attemptCount;
    private long elapsedMillis = 0;

    public ApiRequest(String apiMethod, boolean useSession) {
        this.apiMethod = apiMethod;
        this.useSession = useSession;
    }

    public ApiRequest setParams(String... params) {
        this.params = params;
        return this;
    }

    public ApiRequest setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    public ApiRequest setSingleAttempt(boolean yes) {
        singleAttempt = yes;
        return this;
    }

    public ApiRequest setRetryAfterLogin(boolean yes) {
        retryAfterLogin = yes;
        return this;
    }

    public abstract String execute();

    /**
     * Each try ends in one of three ways: a result, a retryable failure that sets tryOnce and uses
     * up one try, or a break. A null result without an exception also ends the loop, because
     * tryOnce stays false.
     */
    protected String callWithRetries() {
        long before = System.currentTimeMillis();
        lastSucceeded = false;

        final int MAXNOOFTRIES = singleAttempt ? 1 : 4;
        int remaining = MAXNOOFTRIES;
        boolean tryOnce;
        String result = null;

        // Captured once before any try so reauthenticate can tell whether the session changed.
        // Null becomes "" because RestCallHelper.refreshSession calls equals on it.
        String startSessionId = SoapRequester.getSessionId(AppContext.getApplication());
        if (startSessionId == null)
            startSessionId = "";

        while (remaining > 0) {
            tryOnce = false;

            // counted from four tries, also when only a single attempt is allowed
            int nthTry = 4 - remaining;
            DebugLog.logDebug("skoutrest", "trying: " + nthTry);

            try {
                result = call();
                DebugLog.logVerbose("skoutrest", "result: " + result);

                if (result != null) {
                    // Only a non-null result counts as success; lastSucceeded was reset at the
                    // start so a failed run reports false.
                    lastSucceeded = true;
                }
            } catch (BelranixUserNotLoggedInException e) {
                if (!retryAfterLogin) {
                    break;
                }

                DebugLog.logDebug("skoutrest", "hasBeenAuthenticated: " + LoginPrefs.isAuthenticated());
                // With no stored login there is nothing to refresh, so the loop ends with a null
                // result.
                if (!LoginPrefs.isAuthenticated()) {
                    break;
                }

                // A request without a session cannot be fixed by a new session, so it is reported
                // and dropped. Otherwise the return value of reauthenticate is ignored and the
                // retry is charged to the same budget.
                if (!usesSession()) {
                    onError(e);
                    break;
                } else {
                    reauthenticate(startSessionId);
                    tryOnce = true;
                    remaining--;
                }
            } catch (IOException e) {
                DebugLog.logException("skoutrest", e);
                tryOnce = true;
                remaining--;

                // nthTry is read before the decrement, so the waits after failures one to four are
                // 0, 1000, 2000 and 3000 ms. The last wait comes even after the fourth failure,
                // just before the loop ends. With single-attempt, nthTry starts at 3, so a failure
                // waits 3000 ms.
                if (nthTry > 0) {
                    try {
                        Thread.sleep(nthTry * 1000);
                    } catch (InterruptedException ie) {
                        DebugLog.logError("skouterror", e.getMessage(),
                                e);
                        // Restores the interrupt flag and stops retrying; result stays null.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } catch (NoRetryServerErrorException e) {
                // The server asked for no retry, so the loop ends with whatever result is set,
                // which is null here.
                break;
            }

            // The loop continues only when the try failed in a retryable way and produced no
            // result.
            if (result != null || !tryOnce) {
                break;
            }
        }

        elapsedMillis = System.currentTimeMillis() - before;
        // Example: success on the first try leaves remaining at 4, giving 0; two IOExceptions
        // followed by success give 2.
        attemptCount = MAXNOOFTRIES - remaining;

        // Runs on every outcome, and after the timings are stored, so trackApiCall in the
        // subclasses sees this run's values.
        onFinished();

        DebugLog.logVerbose("skoutrest", "result: " + result);

        return result;
    }

    /**
     * Default does nothing and reports no session change; the retry loop still counts the attempt.
     */
    protected boolean reauthenticate(String startSessionId) {
        return false;
    }

    /**
     * Status 403 throws the not-logged-in exception, which the loop answers by reauthenticating;
     * any other 4xx throws the no-retry exception. Anything else outside 200 to 299 (1xx, 3xx,
     * 5xx) throws IOException, which the loop retries.
     */
    protected static String readResponse(HttpURLConnection connection)
            throws NoRetryServerErrorException, BelranixUserNotLoggedInException,
            IOException {
        connection.connect();
        int statusCode = connection.getResponseCode();
        if (statusCode == 403) { // 403 invalid session.
            DebugLog.logVerbose("skoutrest", "RESPONSE CODE 403");
            throw new BelranixUserNotLoggedInException();
        } else if (statusCode >= 400 && statusCode < 500) {
            // Don't retry if an error other than 403 unauthorized is received.
            DebugLog.logVerbose("skoutrest", "RESPONSE CODE " + statusCode + ", NO RETRY, " + connection.getResponseMessage());
            throw new NoRetryServerErrorException();
        } else if (statusCode < 200 || statusCode > 299) {
            DebugLog.logVerbose("skoutrest", "RESPONSE CODE " + statusCode + " " + connection.getResponseMessage());
            throw new IOException();
        } else {
            DebugLog.logVerbose("skoutrest", "Response code: " + statusCode);
        }
        InputStream is = connection.getInputStream();
        // No charset is given, so the platform default decodes the body.
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuffer response = new StringBuffer();
        try {
            while ((line = rd.readLine()) != null) {
                DebugLog.logVerbose("skoutjson", line);
                response.append(line);
                // Each line gets '\r' in place of its own terminator, so a one-line body "ok"
                // comes back as "ok\r".
                response.append('\r');
            }
        } finally {
            rd.close();
        }

        // An empty body returns the status code as text, for example 204 gives "204". A 2xx reply
        // therefore never yields null or "", and the loop treats it as success.
        return response.length() == 0 ? ("" + statusCode) : response.toString();
    }

    /**
     * With isGET the result is base URL + "/api/1/" + method + "?" + params. Without it, only the
     * params are returned, for use as a POST body, for example "application_code=KEY&a=1".
     */
    protected static String buildUrl(String apiMethod, boolean isGET,
                                     String... params) {
        StringBuilder url = new StringBuilder();

        if (isGET) {
            url.append(BaseConstants.baseUrl).append("/api/1/")
                    .append(apiMethod);
        }
        // otherwise, param building only is requested.

        appendParams(isGET, url, params);

        return url.toString();
    }

    private static void appendParams(boolean isGET, StringBuilder url,
                                     String... params) {
        if (isGET)
            url.append("?");

        url.append("application_code=").append(BaseConstants.apiKey);

        if (params != null) {
            try {
                if (params.length > 1) {
                    // Only values are URL-encoded, names are not. Example: {"a","1","b","x y"}
                    // appends "&a=1&b=x+y". With an odd length the final lone name is skipped,
                    // because the loop stops before length - 1.
                    for (int i = 0; i < (params.length - 1); i += 2) {
                        url.append("&");
                        url.append(params[i]).append("=")
                                .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by RestPostCall after its own headers are set, so implementations can add or override
     * request properties.
     */
    protected abstract void configureConnection(HttpURLConnection connection);

    /**
     * Returns a new array with a fresh random rand_token pair, unless rand tokens are disabled or a
     * token is already present; otherwise it returns the input. The passed array is never modified. Null
     * params become a two-element array.
     */
    public String[] appendRandToken(String[] params) {
        if (!isRandTokenDisabled() && !hasRandToken(params)) {
            int prevLength = params != null ? params.length : 0;
            // Example: {"a","1"} becomes {"a","1","rand_token",<random UUID>}; null becomes
            // {"rand_token",<UUID>}.
            String[] newParams = new String[prevLength + 2];
            if (params != null) {
                System.arraycopy(params, 0, newParams, 0, prevLength);
            }
            newParams[newParams.length - 2] = "rand_token";
            newParams[newParams.length - 1] = UUID.randomUUID().toString();
            params = newParams;
        }

        return params;
    }

    private static boolean hasRandToken(String[] params) {
        if (params != null) {
            for (int i = 0; i < params.length; ++i) {
                // Matches at any index, so a value equal to "rand_token" also counts as a present
                // token.
                if (params[i].equals("rand_token")) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean usesSession() {
        return useSession;
    }

    /**
     * Hook for reporting errors that end a call; the default ignores them.
     */
    protected void onError(Exception e) {
    }

    /**
     * Hook run once at the end of every callWithRetries run.
     */
    protected void onFinished() {
    }

    protected boolean isRandTokenDisabled() {
        return false;
    }

    public String getApiMethod() {
        return apiMethod;
    }

    public long getElapsed() {
        return elapsedMillis;
    }

    public boolean wasSuccessful() {
        return lastSucceeded;
    }

    public int getAttemptCount() {
        return attemptCount;
    }
}
