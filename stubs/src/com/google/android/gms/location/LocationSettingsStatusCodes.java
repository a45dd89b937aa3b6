/* Stand-in for Google Play services (location): status codes of the location settings check. */
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {

	public static final int RESOLUTION_REQUIRED = 6;
	public static final int SETTINGS_CHANGE_UNAVAILABLE = 8;
}
