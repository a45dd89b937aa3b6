/*
 * Stand-in for Google Play services' fused location provider: hands on to the framework's
 * LocationManager (GPS and network providers), so a location set on the framework reaches the app.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	/** The newest last known location of the providers, or null. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = locationManager(client);
		Location last = null;
		for (String provider : PROVIDERS) {
			Location location = manager.getAllProviders().contains(provider) ? manager.getLastKnownLocation(provider) : null;
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		return last;
	}

	/** Updates come on the main thread until the client disconnects; the framework registrations go at the next update after that. */
	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		final LocationManager manager = locationManager(client);
		for (String provider : PROVIDERS) {
			if (manager.getAllProviders().contains(provider)) {
				// one framework listener per provider: a listener holds a single registration
				manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, new android.location.LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						if (client.isConnected()) {
							listener.onLocationChanged(location);
						} else {
							manager.removeUpdates(this);
						}
					}
				}, Looper.getMainLooper());
			}
		}
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
