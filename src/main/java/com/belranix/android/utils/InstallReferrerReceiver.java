/*
 * Fans one install referrer broadcast out to three receivers in turn, passing each the same
 * context and intent.
 */
package com.belranix.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import unnamed.KochavaTracker;
import unnamed.ReferrerReceiver;
import unnamed.DebugLog;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logVerbose("skoutref", "install referrer receiver");

        // The order is fixed: the tracker hook first, then ReferrerReceiver, then the Google
        // Analytics campaign receiver.
        KochavaTracker.onAppInstalled(context,intent);
        new ReferrerReceiver().onReceive(context, intent);
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
