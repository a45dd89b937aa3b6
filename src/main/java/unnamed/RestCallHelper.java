/*
 * Shared helpers behind the request hooks: session refresh after a not-logged-in reply, crash
 * reporting, API call tracking, and app headers. refreshSession blocks the calling thread, waiting
 * or logging in, and reports whether the stored session id moved away from the one the request
 * started with.
 */
package unnamed;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.belranix.android.connector.jsoncalls.LoginRestCalls;
import com.belranix.android.services.ChatService;
import com.belranix.android.utils.login.LoginManager;

import java.net.HttpURLConnection;

public class RestCallHelper {
    /**
     * Returns true only when the stored session id at the end differs from startSessionId;
     * startSessionId must not be null.
     */
    public static boolean refreshSession(String startSessionId) {
        boolean sessionChanged = false;

        // while the chat service runs or the app is visible, wait for the
        // session to change; otherwise log in here
        if (ChatService.getRunning() || AppController.isApplicationVisible()) {
            // Polls every 500 ms for at most 15 s, about 30 checks, and stops early once the
            // stored id changes.
            final long refreshTrailStart = System.currentTimeMillis();
            final long refreshMaxTimeout = 15000; // max time to wait for a new session
            final long refreshCheckInterval = 500; // interval to check if
            // the session changed or not
            while (startSessionId.equals(SoapRequester
                    .getSessionId(AppContext.getContext()))
                    && System.currentTimeMillis() - refreshTrailStart < refreshMaxTimeout) {
                try {
                    Thread.sleep(refreshCheckInterval);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // An interrupt stops the wait, keeps the flag set, and falls through to the
                    // final comparison.
                    break;
                }
            }

        } else {
            // Uses the Google account flag set by LoginPrefs.saveLogin; otherwise it logs in again
            // with the saved credentials.
            if (LoginPrefs.isSignedInGooglePlus(AppContext.getContext())) {
                LoginRestCalls.CallResult authResult = GooglePlusLoginController
                        .loginWithGoogleAccount(AppContext.getContext());

                if (authResult != null && authResult.sessionId != null && !authResult.sessionId.equals("")) {
                    // On this path a session starts only when the session id is non-empty.
                    LoginManager.startSession(AppContext.getContext(), authResult.sessionId);
                }
            } else {
                LoginParams loginParams = LoginParams.loadSavedLogin();
                LoginOutcome loginResult = LoginManager.login(AppContext.getContext(), loginParams);

                if ((LoginManager.Results.SUCCESSFUL).equals(loginResult.getResults())) {
                    // The login handed back the session that was already failing, so it waits 3 s
                    // and reports no change without checking again.
                    if (startSessionId.equals(loginResult.getSessionId())) {
                        // the login returned the same session id
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        return sessionChanged;
                    } else {
                        // Only a successful login with a new id starts a session; a failed login
                        // falls through and usually compares equal.
                        LoginManager.startSession(AppContext.getContext(), loginResult.getSessionId());
                    }
                }
            }
        }

        final String curSessionId = SoapRequester.getSessionId(AppContext.getContext());
        // Example: a start id of "" and a stored id of "abc" give true.
        if (!startSessionId.equals(curSessionId)) {
            sessionChanged = true;
        }

        return sessionChanged;
    }

    public static void reportError(Exception e) {
        CrashReporter.logException(e);
    }

    public static void trackApiCall(ApiRequest request) {
        // Nothing is logged or sent unless the server config enables API tracking.
        if (ServerConfigManager.getCurrentConfig().isApiTrackingEnabled()) {
            CustomEvent event = ApiEventFactory.toCustomEvent(request);
            // A null event is skipped, but the verbose log line is still written.
            if (event != null) {
                Answers.getInstance().logCustom(event);
            }
            DebugLog.logVerbose("skoutapitracking", request.getApiMethod()
                    + " " + request.wasSuccessful() + " time: " + request.getElapsed());
        }
    }

    /**
     * Sets the same three headers on every connection, naming the app, its version and the
     * platform.
     */
    public static void addAppHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("app_name", AppConfig.brandName);
        connection.setRequestProperty("app_version", AppUtils.getVersionName());
        connection.setRequestProperty("app_device", "android");
    }
}
