/* Stand-in for the C2DM push library's C2DMBroadcastReceiver: hands RECEIVE / REGISTRATION broadcasts on to the app's receiver service. */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		C2DMBaseReceiver.runIntentInService(context, intent);
	}
}
