/*
 * Static helpers that read or write one typed value in a named private SharedPreferences file,
 * taking the context from AppController.getCtx() unless the caller passes one. Each write opens
 * its own editor and calls apply(), so the new value is visible to later reads at once while the
 * disk write happens in the background. No helper batches several keys into one edit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {

    /**
     * Every single-argument helper below goes through this overload, so they all depend on the
     * context that AppController.getCtx() returns.
     */
    public static SharedPreferences getPrefs(String prefsFile) {
        return getPrefs(AppController.getCtx(), prefsFile);
    }

    public static SharedPreferences getPrefs(Context context, String prefsFile) {
        return context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
    }

    public static int getInt(String prefsFile, String prefName, int defaultValue) {
        SharedPreferences prefs = getPrefs(prefsFile);
        return prefs.getInt(prefName, defaultValue);
    }

    public static void putInt(String prefsFile, String prefName, int value) {
        SharedPreferences prefs = getPrefs(prefsFile);
        prefs.edit().putInt(prefName, value).apply();
    }


    public static boolean getBoolean(String prefsFile, String prefName, boolean defaultValue) {
        SharedPreferences prefs = getPrefs(prefsFile);
        return prefs.getBoolean(prefName, defaultValue);
    }

    public static void putBoolean(String prefsFile, String prefName, boolean value) {
        SharedPreferences prefs = getPrefs(prefsFile);
        prefs.edit().putBoolean(prefName, value).apply();
    }

    public static String getString(String prefsFile, String prefName, String defaultValue) {
        SharedPreferences prefs = getPrefs(prefsFile);
        return prefs.getString(prefName, defaultValue);
    }

    public static void putString(String prefsFile, String prefName, String value) {
        SharedPreferences prefs = getPrefs(prefsFile);
        prefs.edit().putString(prefName, value).apply();
    }

    /**
     * Removing a key that is not present changes nothing, and later reads of it return the
     * caller's default value.
     */
    public static void remove(String prefsFile, String prefName) {
        SharedPreferences prefs = getPrefs(prefsFile);
        prefs.edit().remove(prefName).apply();
    }
}
