/*
 * Forwards every broadcast it receives to the callback's updateIcon, ignoring the intent's action
 * and extras.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshReceiver extends BroadcastReceiver {
	private FeaturePlanIconFeature callback;

	public RefreshReceiver(FeaturePlanIconFeature callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callback.updateIcon();
	}

}
