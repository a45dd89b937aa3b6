/*
 * Relays each received broadcast to the target's onNewMessagesReceived, ignoring what the intent
 * carries.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncReceiver extends BroadcastReceiver {
	private Executable target;

	public SyncReceiver(Executable listener) {
		target = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With a null target the broadcast is dropped instead of throwing.
		if (target != null) {
			target.onNewMessagesReceived();
		}
	}
}
