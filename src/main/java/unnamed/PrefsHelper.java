package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The appContext parameters are preference file names, not Context objects.
 */
public final class PrefsHelper {

    public static SharedPreferences getPrefs(String appContext) {
        // Uses the application context from AppController, so it must be available before these
        // helpers are called.
        return getPrefs(AppController.getCtx(), appContext);
    }

    public static SharedPreferences getPrefs(Context context, String appContext) {
        // Mode 0 is MODE_PRIVATE.
        return context.getSharedPreferences(appContext, 0);
    }

    public static int getInt(String appContext, String prefName, int defaultValue) {
        SharedPreferences _appInfo = getPrefs(appContext);
        return _appInfo.getInt(prefName, defaultValue);
    }

    public static void putInt(String appContext, String prefName, int value) {
        SharedPreferences prefs = getPrefs(appContext);
        // apply() updates memory immediately and writes to disk asynchronously, so a read right
        // after sees the new value.
        prefs.edit().putInt(prefName, value).apply();
    }


    public static boolean getBoolean(String appContext, String prefName, boolean defaultValue) {
        SharedPreferences _appInfo = getPrefs(appContext);
        return _appInfo.getBoolean(prefName, defaultValue);
    }

    public static void putBoolean(String appContext, String prefName, boolean value) {
        SharedPreferences prefs = getPrefs(appContext);
        prefs.edit().putBoolean(prefName, value).apply();
    }

    public static String getString(String appContext, String prefName, String defaultValue) {
        SharedPreferences _appInfo = getPrefs(appContext);
        return _appInfo.getString(prefName, defaultValue);
    }

    public static void putString(String appContext, String prefName, String value) {
        SharedPreferences prefs = getPrefs(appContext);
        prefs.edit().putString(prefName, value).apply();
    }

    public static void remove(String appContext, String prefName) {
        SharedPreferences prefs = getPrefs(appContext);
        prefs.edit().remove(prefName).apply();
    }
}
