/*
 * Keeps the last reverse-geocoded device location for 20 minutes. fetchLocation reads the last
 * location from LocationService and asks Geocoder for one English address to fill locality, admin
 * area and country. refreshLocation stores a non-null result with its fetch time, and getLocation
 * refreshes on the calling thread when the cache is stale or empty. refreshAsync runs the same
 * refresh on a new thread, and the volatile fields let other threads see the stored values.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.belranix.android.services.LocationService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Singleton that fetches the user's location, geocodes it and caches the result
 * for a limited time.
 */
public class LocationCache {

    private volatile long lastFetchTime = 0l;
    private volatile LocationInfo cachedLocation = null;
    /**
     * 20 × 60 × 1000 = 1,200,000 ms, so an entry counts as fresh for 20 minutes after its fetch.
     */
    private static int cacheDurationMs = 20 * 60 * 1000;
    private static LocationCache instance = null;

    public static LocationCache getInstance(){
        if (instance == null){
            instance = new LocationCache();
        }
        return instance;
    }

    public void refreshAsync(final Context context) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                refreshLocation(context);
            }
        };
        thread.start();

    }

    public boolean isCacheValid() {
        return System.currentTimeMillis() - lastFetchTime < cacheDurationMs && cachedLocation != null;
    }

    public void refreshLocation(final Context context) {
        LocationInfo loc = fetchLocation(context);
        if (loc != null) {
            // A failed fetch keeps the old location and time, so a stale entry stays readable
            // through getCachedLocation.
            lastFetchTime = System.currentTimeMillis();
            cachedLocation = loc;
        }
    }

    public static LocationInfo fetchLocation(final Context context) {

        String locality = "";
        String adminArea = "";
        String country = "";

        Location lastLocation = LocationService.getLastLocation();
        List<Address> listAddresses = null;

        if (lastLocation != null){
            try {

                // A blocking lookup of at most one address; on failure the three text fields stay
                // empty but the coordinates are still returned.
                listAddresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);

            } catch (IOException e) {
                e.printStackTrace();

            } catch (IllegalArgumentException e) {
                CrashReporter.logException(e);
            }

            if (listAddresses != null && listAddresses.size() > 0) {
                Address addr = listAddresses.get(0);
                if (addr != null) {
                    // Address getters may return null, so these fields can end up null rather than
                    // empty.
                    locality = addr.getLocality();
                    adminArea = addr.getAdminArea();
                    country = addr.getCountryName();
                }
            }

            // The constructor takes longitude before latitude.
            return new LocationInfo(lastLocation.getLongitude(), lastLocation.getLatitude(), locality, adminArea, country);
        }
        else {
            return null;
        }
    }

    public LocationInfo getLocation(Context context) {
        if (!getInstance().isCacheValid()) {
            getInstance().refreshLocation(context);
        }
        return cachedLocation;
    }

    public LocationInfo getCachedLocation() {
        return cachedLocation;
    }


}
