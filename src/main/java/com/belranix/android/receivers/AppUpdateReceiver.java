package com.belranix.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PushRegistrar;
import unnamed.BelranixLog2;

/*
 * Obtain notification when some application in device was updated
 * 
 */
public class AppUpdateReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context ctx, Intent intent) {
    String packageName = ctx.getApplicationContext().getPackageName();
    BelranixLog2.logDebug("skoutpush", "SOME APP has been updated");
    if (intent != null) {
        String dataString = intent.getDataString();
        if (dataString.contains(packageName)) {
            BelranixLog2.logDebug("skoutpush", "OUR APP has been updated");
            PushRegistrar.setNeedNewRegistration(true);
        }
    }
  }
}
