/* Stand-in for Google Play services (location): the location settings check, which always answers SUCCESS. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(Status.RESULT_SUCCESS));
	}
}
