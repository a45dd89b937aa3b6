/*
 * Reacts to a package-update broadcast by flagging push registration for renewal, but only when
 * the broadcast's data string names this application's own package.
 */
package com.belranix.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PushRegistrar;
import unnamed.DebugLog;

/*
 * Obtain notification when some application in device was updated
 * 
 */
public class AppUpdateReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context ctx, Intent intent) {
    String packageName = ctx.getApplicationContext().getPackageName();
    DebugLog.logDebug("skoutpush", "SOME APP has been updated");
    if (intent != null) {
        String dataString = intent.getDataString();
        // Matching is by substring, so any package whose name contains this app's package name
        // also sets the flag.
        if (dataString.contains(packageName)) {
            DebugLog.logDebug("skoutpush", "OUR APP has been updated");
            PushRegistrar.setNeedNewRegistration(true);
        }
    }
  }
}
