package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.branovan.android.R;

import java.util.Locale;

/**
 * The user's app settings: distance unit, notification sound and vibration, and the meet people
 * layout, kept in the "SETTINGS_PREFS" preferences.
 */
public class SettingsStore {

    private static SettingsStore instance;

    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("SETTINGS_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Until the user picks a unit, miles are used where the device locale is in the US.
     */
    public boolean isUsingMiles(Context context) {
        return prefs(context).getBoolean("use_miles", Locale.US.getCountry().equals(Locale.getDefault().getCountry()));
    }

    public void setUseMiles(boolean useMiles, Context context) {
        prefs(context).edit().putBoolean("use_miles", useMiles).apply();
    }

    public String getDistanceUnitName(boolean abbreviated) {
        Context context = AppContext.getContext();
        if (isUsingMiles(context)) {
            return context.getString(abbreviated ? R.string.common_miles_short : R.string.common_miles);
        }
        return context.getString(abbreviated ? R.string.common_kilometers_short : R.string.kilometers);
    }

    public boolean isSoundEnabled(Context context) {
        return prefs(context).getBoolean("sound_enabled", true);
    }

    public void setSoundEnabled(boolean enabled, Context context) {
        prefs(context).edit().putBoolean("sound_enabled", enabled).apply();
    }

    public boolean isVibrationEnabled(Context context) {
        return prefs(context).getBoolean("vibration_enabled", true);
    }

    /**
     * True for the list layout of meet people, false (the default) for the grid.
     */
    public boolean isListMode(Context context) {
        return prefs(context).getBoolean("list_mode", false);
    }

    public void setListMode(boolean listMode, Context context) {
        prefs(context).edit().putBoolean("list_mode", listMode).apply();
    }
}
