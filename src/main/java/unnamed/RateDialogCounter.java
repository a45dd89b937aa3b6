package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts app starts, in total and since the current version was installed, for the rate-us,
 * invite and update popups. Kept in the "rateDialogShown" preferences beside RateUsPopup's values.
 */
public class RateDialogCounter {

    private static RateDialogCounter instance;

    private int versionCounter;
    private int totalCounter;

    public static RateDialogCounter getInstance() {
        if (instance == null) {
            instance = new RateDialogCounter();
        }
        return instance;
    }

    /**
     * Loads the counters. A new version code starts the version counter again from 0.
     */
    public void initCounter(Context context) {
        SharedPreferences prefs = prefs(context);
        int versionCode = AppUtils.getVersionCode();
        totalCounter = prefs.getInt("total_counter", 0);
        versionCounter = prefs.getInt("counter_version", -1) == versionCode ? prefs.getInt("version_counter", 0) : 0;
        prefs.edit().putInt("counter_version", versionCode).putInt("version_counter", versionCounter).apply();
    }

    public void countAppStart(Context context) {
        versionCounter++;
        totalCounter++;
        prefs(context).edit().putInt("version_counter", versionCounter).putInt("total_counter", totalCounter).apply();
    }

    public int getVersionCounter() {
        return versionCounter;
    }

    public int getTotalCounter() {
        return totalCounter;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rateDialogShown", Context.MODE_PRIVATE);
    }
}
