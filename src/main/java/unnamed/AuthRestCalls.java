/*
 * Asks the server to send a password reminder for an email through a secure, single-attempt REST
 * post, and reports the server's "success" flag.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class  AuthRestCalls extends RestCalls {
  private static final String LOG_TAG = AuthRestCalls.class.getSimpleName();

  public static boolean sendPasswordReminder(String email) {
    boolean success = false;
    // Secure request. The singleAttempt flag true is passed to setSingleAttempt.
    String res = securePostRequestWithFlag("auth/password/remind", false, /*singleAttempt*/true, "email", email);
    // A null response and JSON that fails to parse both leave success false, and optBoolean also
    // gives false when the key is absent.
    if (res != null) {
      try {
        JSONObject json = new JSONObject(res);
        success = json.optBoolean("success");
      }
      catch (JSONException e) {
        DebugLog.logError(LOG_TAG, "AuthRestCalls.sendPasswordReminder() exception when parsing", e);
      }
    }
    return success;
  }
  
}
