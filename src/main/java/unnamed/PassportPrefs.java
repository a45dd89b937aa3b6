/*
 * Singleton that stores one PassportDestination in the private preferences file
 * belranix_passport_prefs and rebuilds it on demand. saveDestination writes every field and sets
 * an in-memory saved flag. loadDestination reads only while that flag is true, so values written
 * in an earlier process are not returned until saveDestination runs again on this instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belranix.android.activities.passport.PassportDestination;

public class PassportPrefs {
    private static PassportPrefs instance;
    /**
     * Not persisted; starts false for each new instance.
     */
    private boolean saved = false;

    public static PassportPrefs getInstance() {
        if (instance == null) {
            instance = new PassportPrefs();
        }
        return instance;
    }

    public boolean isSaved() {
        return saved;
    }

    public void saveDestination(Context context, PassportDestination destination) {
        // A null destination is ignored and leaves both the stored values and the saved flag
        // untouched.
        if (destination != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("belranix_passport_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putLong("id", destination.getId());
            editor.putString("name", destination.getName());
            editor.putString("image_url", destination.getImageUrl());
            editor.putBoolean("is_popular_destination", destination.isPopularDestination());
            editor.putBoolean("is_unlocked", destination.isUnlocked());
            editor.putInt("price", destination.getPrice());
            if (destination.getExpireDate() != null) {
                editor.putLong("expire_date", destination.getExpireDate().getTime());
            } else {
                // -1 stands for no expiry date; loadDestination passes the stored long straight to
                // setExpireDate, so that setter receives -1 in this case.
                editor.putLong("expire_date", -1);
            }
            editor.putString("country", destination.getCountry());
            editor.putString("state", destination.getState());
            // Coordinates are narrowed from double to float, so a reloaded destination keeps only
            // float precision.
            editor.putFloat("latitude", (float) destination.getLatitude());
            // The key is spelled longtitude; loadDestination reads the same spelling, so both must
            // change together.
            editor.putFloat("longtitude", (float) destination.getLongitude());
            editor.putInt("distance_away_in_km", destination.getDistanceAwayKM());

            // apply writes to disk asynchronously, but the in-memory preferences are updated at
            // once, so a following load in this process sees these values.
            editor.apply();

            saved = true;
        }
    }

    public PassportDestination loadDestination(Context context) {
        PassportDestination destination = null;
        if (isSaved()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("belranix_passport_prefs", Context.MODE_PRIVATE);
            destination = new PassportDestination();

            // The defaults (-1, empty strings, false) apply only to keys missing from the file.
            destination.setId(sharedPreferences.getLong("id", -1));
            destination.setName(sharedPreferences.getString("name", ""));
            destination.setImageUrl(sharedPreferences.getString("image_url", ""));
            destination.setPopularDestination(sharedPreferences.getBoolean("is_popular_destination", false));
            destination.setUnlocked(sharedPreferences.getBoolean("is_unlocked", false));
            destination.setPrice(sharedPreferences.getInt("price", -1));
            destination.setExpireDate(sharedPreferences.getLong("expire_date", -1));
            destination.setCountry(sharedPreferences.getString("country", ""));
            destination.setState(sharedPreferences.getString("state", ""));
            destination.setLatitude(sharedPreferences.getFloat("latitude", -1));
            destination.setLongitude(sharedPreferences.getFloat("longtitude", -1));
            destination.setDistanceAwayKM(sharedPreferences.getInt("distance_away_in_km", -1));

            saved = true;
        }
        return destination;
    }
}
