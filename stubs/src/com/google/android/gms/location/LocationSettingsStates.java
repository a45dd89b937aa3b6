/* Stand-in for Google Play services (location): the state of the location settings (the code reads none of it). */
package com.google.android.gms.location;

public class LocationSettingsStates {
}
