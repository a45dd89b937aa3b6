/*
 * Forwards location-change broadcasts to a LocationUpdateListener while the screen is resumed.
 * onResume registers the receiver for the location action, and onPause unregisters it, ignoring
 * the IllegalArgumentException thrown when it was not registered.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class LocationReceiverFeature extends EmptyFeature implements ActivityFeature {
	
	private LocationUpdateListener locationTracker;
	
	public LocationReceiverFeature(LocationUpdateListener locationTracker) {
		this.locationTracker = locationTracker;
	}
	
	
	@Override
	public void onCreate(Context ctx, Bundle savedInstanceState) {};

	@Override
	public void onStart(Context ctx) {};

	@Override
	public void onStop(Context ctx) {};

	@Override
	public void onPause(Context ctx) {
		try {
			ctx.unregisterReceiver(locationReceiver);
		} catch (IllegalArgumentException ignored) {
			
		}
	};

	@Override
	public void onResume(Context ctx) {

		IntentFilter filterLocation = new IntentFilter("com.belranix.android.LOCATION_CHANGE");
    	ctx.registerReceiver(locationReceiver, filterLocation);
	}

	@Override
	public void onDestroy(Context ctx) {};

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent, Context ctx) {
	};

	
	/**
	 * Each broadcast only calls onLocationUpdated; the intent is not read, and a null tracker
	 * makes the call a no-op.
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// update distance
			if (locationTracker != null) {
				locationTracker.onLocationUpdated();				
			}
		}
	};


	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context activity) {
	}
}
