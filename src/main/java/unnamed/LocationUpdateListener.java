package unnamed;

/**
 * Told when the user's location has been sent and changed (the LOCATION_CHANGE broadcast).
 */
public interface LocationUpdateListener {
	void onLocationUpdated();
}
