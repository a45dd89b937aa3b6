/*
 * Writes each key and value of a Bundle to the debug log, recursing into values that are
 * themselves Bundles.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

public class BundleLogger {
    private static final String TAG = BundleLogger.class.getSimpleName();

    public static boolean logBundle(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        Log.d(TAG, "-- START OF BUNDLE --");
        String key;
        for (String s : bundle.keySet()) {
            key = s;
            Log.d(TAG, key + ": " + bundle.get(key));
            // A nested Bundle's toString is logged on the line above, then its entries are logged
            // key by key between their own markers.
            if (bundle.get(key) instanceof Bundle) {
                Log.d(TAG, "-- NESTED BUNDLE: --");
                logBundle((Bundle) bundle.get(key));
            }
        }
        Log.d(TAG, "-- END OF BUNDLE --");
        return true;
    }
}
