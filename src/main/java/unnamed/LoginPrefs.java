/*
 * Gives static access to the LOGIN_PREFS shared preferences: login flags, session id, e-mail and
 * login access type. The authenticated flag is cached in static fields on first read.
 * saveAuthenticated() updates that cache at once but only stages the preference in the caller's
 * editor, so the caller must commit or apply it. The cache is read by the retry loop in
 * ApiRequest.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belranix.android.BaseConstants;

public class LoginPrefs {
    private static boolean authenticated = false;
    /**
     * Once true, isAuthenticated stops reading preferences. saveLogin writes the preference
     * directly without touching this cache.
     */
    private static boolean authChecked = false;

    public static boolean isAuthenticated() {
        if (!authChecked) {
            authenticated = readAuthFromPrefs();
            authChecked = true;
        }

        return authenticated;
    }

    /**
     * Reads through the application context, so it needs no Context argument; it logs the value
     * only in test mode.
     */
    public static boolean readAuthFromPrefs() {
        SharedPreferences prefs = AppContext.getApplication()
                .getApplicationContext()
                .getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);

        boolean authenticated = prefs.getBoolean("isAuthenticated", false);

        if (BaseConstants.isTestMode()) {
            DebugLog.logVerbose("belranix", "has been authenticated: "
                    + authenticated);
        }

        return authenticated;
    }

    public static void saveAuthenticated(boolean authenticated, SharedPreferences.Editor prefsEditor) {
        prefsEditor.putBoolean("isAuthenticated", authenticated);

        LoginPrefs.authenticated = authenticated;
        LoginPrefs.authChecked = true;
    }

    public static boolean isSignedInGooglePlus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
        return prefs.getBoolean("SIGNED_IN_GOOGLE_PLUS", false);
    }

    public static boolean isFacebookLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
        return prefs.getBoolean("isFB", false);
    }

    public static void setFacebookLogin(Context context, boolean isFb) {
        SharedPreferences prefs = context.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("isFB", isFb);
        // commit writes synchronously, unlike apply in setLoginAccessType.
        prefsEditor.commit();
    }

    public static void saveLogin(Context context, String sessionId, String email) {
        SharedPreferences prefs = context.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // A null session id is stored as "" so the key always holds a string.
        prefsEditor.putString("sessionId", sessionId == null ? "" : sessionId);
        // Every saveLogin marks the Google Plus flag, which later makes
        // RestCallHelper.refreshSession take the Google login path.
        prefsEditor.putBoolean("SIGNED_IN_GOOGLE_PLUS", true);
        prefsEditor.putString("email", email);
        prefsEditor.putBoolean("isAuthenticated", true);
        prefsEditor.commit();
    }

    public static void setLoginAccessType(Context context, int accessType) {
        getPrefs(context).edit().putInt("loginAccessType", accessType).apply();
    }

    public static int getLoginAccessType(Context context) {
        // -1 means no access type was ever saved.
        return getPrefs(context).getInt("loginAccessType", -1);
    }

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
    }
}
