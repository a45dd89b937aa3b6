package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncReceiver extends BroadcastReceiver {
	private NewMessagesListener target;

	public SyncReceiver(NewMessagesListener listener) {
		target = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (target != null) {
			target.onNewMessagesReceived();
		}
	}
}
