/*
 * On every broadcast it receives, schedules the background chat alarm and then compares the
 * device's current SDK level with the one stored in preferences. It requests a new push
 * registration only when a previously stored level differs from the current one. The stored value
 * sits under one preference file and key that the two static helpers share.
 */
package com.belranix.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belranix.android.services.BackgroundChatService;

import unnamed.PrefsHelper;
import unnamed.PushRegistrar;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleBackgroundChat(context);
        checkSdkVersion();
    }

    private void checkSdkVersion() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        int lastRecordedSDK = getLastRecordedSdk(0);

        // Zero means nothing has been stored yet, since the read falls back to 0; an unchanged
        // level leads to no action.
        if (lastRecordedSDK == 0) {
            // no SDK version recorded yet, just record current one
            saveLastRecordedSdk(sdkVersion);
        } else if (lastRecordedSDK != sdkVersion) {
            // sdk version updated, need to register again for push
            saveLastRecordedSdk(sdkVersion);
            PushRegistrar.setNeedNewRegistration(true);
        }
    }

    static int getLastRecordedSdk(int defaultSdk) {
        return PrefsHelper.getInt("last_known_sdk_int", "lastRecordedSDKInt", 0);
    }

    static void saveLastRecordedSdk(int sdk) {
        PrefsHelper.putInt("last_known_sdk_int", "lastRecordedSDKInt", sdk);
    }

    private void scheduleBackgroundChat(Context context) {
        // 3 × 60 × 1000 × 5 gives 900,000, passed on as milliseconds.
        long interval = 3 * 60 * 1000 * 5; // fifteen min
        BackgroundChatService.scheduleChatAlarm(context, interval);
    }
}
