/*
 * Tracks the device location with either the Google Play fused provider or LocationManager, chosen
 * by a background task when the service is created. The last accepted fix is kept in a static
 * field and saved to LOCATION_PREFS. Each fix goes through setLastLocation; when at least 5
 * minutes of fix time have passed since the last successful upload, the location is sent to the
 * server on a new thread, and the user's profile is then refreshed and LOCATION_CHANGE is
 * broadcast. Static helpers report whether a usable location exists, whether system location is
 * on, and reverse-geocode the last fix.
 */
package com.belranix.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.belranix.android.utils.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import unnamed.AppController;
import unnamed.AppUtils;
import unnamed.LocationApi;
import unnamed.LocationCache;
import unnamed.ProfileFeatureImpl;
import unnamed.ServerConfigManager;
import unnamed.DebugLog;
import unnamed.StringUtils;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {

	/**
	 * This flag and its accessors are not read anywhere else in this class.
	 */
	public static boolean locationEnabled=true;

	/**
	 * Reset to false in onCreate and set by ProviderSelectTask; onDestroy uses it to choose which
	 * provider to stop.
	 */
	private static boolean useGooglePlay;

	private GoogleApiClient apiClient;
	private LocationUpdateListener listener;
	/**
	 * Keeps ProviderSelectTask from starting updates after the service is destroyed.
	 */
	private boolean destroyed;
	LocationRequest locationRequest;

	//non gplay variables only
	private LocationManager locationManager;
	private ConnectivityManager connectivityManager;

	public static boolean getLocationEnabled() {
		return locationEnabled;
	}
	public static void setLocationEnabled(boolean b) {
		locationEnabled=b;
	}

	private final IBinder binder = new LocalBinder();
	public class LocalBinder extends Binder {
	}

	// we check the prefs for an initial location
	private static Location lastLocation;
	/**
	 * Fix time in ms of the last successful upload. It is restored from preferences only in
	 * onConnected, so on the LocationManager path it starts at 0 and the first fix is uploaded.
	 */
	private long lastSentTime = 0;

	private static boolean isValidLocation(final Location loc) {
		// Accepts only latitude 36.5 to 40 and longitude -123 to -119, bounds included:
		// 37.0,-122.0 passes, while 0,0 and null fail.
		return loc != null && loc.getLatitude() >= 36.5 && loc.getLatitude() <= 40 && loc.getLongitude() <= -119 && loc.getLongitude() >= -123;
	}
	
	public static boolean isLocationAvailable(Context ctx) {
	    boolean hidden = ServerConfigManager.getInstance().getConfig().isLocationHidden();
	    // The server config is consulted before the null context check, and a hidden location
	    // makes the result false.
	    return ctx != null && !hidden &&
	                    isValidLocation(LocationService.getLastLocation());
	}
	
	public static boolean isLastLocationValid() {
	    return isValidLocation(LocationService.getLastLocation());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The persisted location is loaded first so getLastLocation has a value before any
		// provider reports.
		loadLastLocation();
		// useGooglePlay starts false so the LocationManager path applies unless the task proves
		// Play Services available.
		useGooglePlay = false;
		new ProviderSelectTask().execute();
		connectivityManager = ((ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE));
	}
	
	class ProviderSelectTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Play Services is checked only when the server config enables it; any Throwable from
			// the check leaves useGooglePlay false and falls back to LocationManager.
			if (ServerConfigManager.getCurrentConfig().isPlayServicesLocationEnabled()) {
				try {
					useGooglePlay = AppUtils.isPlayServicesAvailable();
				} catch (Throwable t) {}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			if (destroyed) {
				return;
			}
			if (useGooglePlay) {
				startGooglePlayLocation();
			} else {
				startLocationManagerUpdates();
			}
		}
	}
		
	private void startGooglePlayLocation() {
		DebugLog.logDebug("skoutlocation", "Using Google Play Services");
		// The listener is created before connect because onConnected registers it with the fused
		// provider.
		apiClient = new GoogleApiClient.Builder(this)
		.addApi(LocationServices.API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.build();

		listener = new LocationUpdateListener();
		apiClient.connect();
	}

	private void startLocationManagerUpdates() {
		DebugLog.logDebug("skoutlocation", "Using Location Manager");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		listener = new LocationUpdateListener();

		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Updates come at most every 300000 ms (5 min) and after at least 100 m of movement.
			// Each enabled provider uses the same listener and seeds the last location; the
			// network fix is applied after the GPS fix, so it wins when both are non-null.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5*60000, 100, listener);
			setLastLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		}

		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5*60000, 100, listener);
			setLastLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		throw new RuntimeException("start operation unsupported");
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		// Teardown follows the provider that was chosen; if the selection task has not finished,
		// listener is still null and the LocationManager branch is skipped.
		if (useGooglePlay &&  apiClient != null) {
			apiClient.disconnect();
		}

		if (listener != null && !useGooglePlay) {
			locationManager.removeUpdates(listener);
			listener=null;
		}

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void loadLastLocation() {
		final SharedPreferences prefs = getSharedPreferences("LOCATION_PREFS", Context.MODE_PRIVATE);

		// Both coordinates must be stored for a fix to be restored; they come back with float
		// precision.
		if (prefs.contains("LOCATION_LAST_LONGITUDE") && prefs.contains("LOCATION_LAST_LATITUDE")) {
			final Location loc = new Location("");
			loc.setLatitude(prefs.getFloat("LOCATION_LAST_LATITUDE", 0));
			loc.setLongitude(prefs.getFloat("LOCATION_LAST_LONGITUDE", 0));
			setLastLocation(loc);
		}
	}

	private static void saveLastLocation() {
		// An exact 0,0 is never saved, and the coordinates are cast to float, so a reloaded fix is
		// less precise than the live one. The application context is used because this method is
		// static.
		if (lastLocation != null && (lastLocation.getLatitude() != 0 || lastLocation.getLongitude() != 0)) {
			final SharedPreferences prefs = AppController.getCtx().getSharedPreferences("LOCATION_PREFS", Context.MODE_PRIVATE);
			prefs.edit().putFloat("LOCATION_LAST_LATITUDE", (float)lastLocation.getLatitude())
			.putFloat("LOCATION_LAST_LONGITUDE", (float)lastLocation.getLongitude())
			.apply();
		}
	}

	private boolean sendLocation(Location loc) {
		DebugLog.logDebug("skoutlocation", "sendLocation()");
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		boolean sent=false;

		// An upload is attempted only with a connected or connecting network. It refreshes
		// LocationCache and sends the cached location, returning whether the send succeeded.
		if(networkInfo != null && networkInfo.isConnectedOrConnecting()){
			LocationCache.getInstance().refreshLocation(getApplicationContext());
			sent=LocationApi.sendLocationInfo(LocationCache.getInstance().getCachedLocation());
		}

		return sent;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		DebugLog.logDebug("skoutlocation", "GS : Connection Failed");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		DebugLog.logDebug("skoutlocation", "Connected to Google Play Services Location");
		
		// Balanced power, 300000 ms (5 min) interval, 60000 ms fastest interval, and 100 m minimum
		// displacement.
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		locationRequest.setInterval(300000);
		locationRequest.setSmallestDisplacement(100);
		locationRequest.setFastestInterval(60000);
		
		// Restoring lastSentTime before updates begin keeps the 5-minute upload limit in force
		// across service restarts.
		lastSentTime = getSharedPreferences("LOCATION_PREFS", Context.MODE_PRIVATE).getLong("LOCATION_LAST_SENT_TIME", 0);

		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, listener);
		setLastLocation(LocationServices.FusedLocationApi.getLastLocation(apiClient));
	}

	@Override
	public void onConnectionSuspended(int i) {
		DebugLog.logDebug("skoutlocation", "GS : Suspended");
	}

	/**
	 * Null is ignored. An exact 0,0 is ignored only when a fix already exists, so it can become
	 * the first value, although saveLastLocation will not persist it. Every accepted fix is
	 * written to preferences.
	 */
	private static void setLastLocation(final Location loc) {
		if (loc != null) {
			if (LocationService.lastLocation != null && loc.getLatitude() == 0 && loc.getLongitude() == 0) {
				DebugLog.logDebug("skoutlocation", "setLastLocation() - skipping 0,0 location");
			} else {
				DebugLog.logDebug("skoutlocation", "setLastLocation() to " + loc.getLatitude() + " , " + loc.getLongitude());
				LocationService.lastLocation = loc;
				saveLastLocation();
			}
		} else {
			DebugLog.logDebug("skoutlocation", "setLastLocation() - skipping null location");
		}
	}

	public static Location getLastLocation() {
		if (lastLocation != null) {
			DebugLog.logDebug("skoutlocation", "getLastLocation() : " + lastLocation.toString());
		}
		return lastLocation;
	}



	public static boolean isLocationServicesOn(Context context){
		// On API 19 and above, a missing LOCATION_MODE leaves 0, which equals LOCATION_MODE_OFF
		// and so reports location as off. Older versions treat a non-empty list of allowed
		// providers as on.
		if (Build.VERSION.SDK_INT >= 19) {
			int locationMode = 0;
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !StringUtils.isEmpty(locationProviders);
		}
	}

	public static void reverseGeocodeLastLocation(final Context context) {
		// Geocoding runs on a new thread with the English locale, and only the first address is
		// sent. An IOException or an empty result sends nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Location loc = LocationService.getLastLocation();
				if (loc != null) {
					List<Address> list=null;
					try {
						Geocoder gc=new Geocoder(context, Locale.ENGLISH);
						list=gc.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
					} catch (IOException e) {
						e.printStackTrace();
						list=null;
					}

					if (list != null && list.size()>0) {
						Address address=list.get(0);

						if (address!=null)
							LocationApi.sendAndroidLocation(loc, address.getLocality(),address.getAdminArea(), address.getCountryName());
					}
				}
			}
		}).start();
	}

	/**
	 * Implements both listener interfaces so one instance serves both the fused and the
	 * LocationManager path.
	 */
	class LocationUpdateListener implements LocationListener, com.google.android.gms.location.LocationListener {
		public LocationUpdateListener() {}

		@Override
		public void onLocationChanged(final Location location) {
			final String locString = "Changed Location: " + Double.toString(location.getLatitude())
			+ "," + Double.toString(location.getLongitude());
			DebugLog.logDebug("skoutlocation", locString);

			setLastLocation(location);

			// The limit compares fix times. With lastSentTime 1000000, a fix at 1250000 (250000 ms
			// later) is skipped and one at 1300000 is sent. lastSentTime changes only after a
			// successful send, so a failed send is retried on the next fix.
			if (location.getTime() - lastSentTime >= 5 * 60 * 1000) { // 5 minutes in ms
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (sendLocation(location)) {
							DebugLog.logDebug("skoutlocation", "Refresh Profile");
							lastSentTime = location.getTime();
							getSharedPreferences("LOCATION_PREFS", Context.MODE_PRIVATE).edit().putLong("LOCATION_LAST_SENT_TIME", lastSentTime).apply();

							// After a successful upload the profile is marked for reload, the
							// current user is refreshed, LOCATION_CHANGE is broadcast and flirts
							// are flagged for reload.
							ProfileFeatureImpl.needsReload = true;
							UserService.refreshCurrentUser(LocationService.this);
							LocationService.this.sendBroadcast(new Intent("com.belranix.android.LOCATION_CHANGE"));
							AppController.setShouldReloadFlirts(true);
						}
					}
				}).start();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	}
}
