/*
 * Shows the watch-to-unlock intro popup and closes it when its wrapper is tapped. It logs an
 * opened event to two analytics channels on each creation and notifies AdConfig on every resume.
 */
package com.belranix.android.activities.watch_to_unlock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branovan.android.R;

import unnamed.AdConfig;
import unnamed.FeatureActivity;
import unnamed.AppUtils;
import unnamed.EventLogger;
import unnamed.AnalyticsJsonBuilder;

public class WatchToUnlockPopup extends FeatureActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_to_unlock_intro_popup);

        ((TextView) findViewById(R.id.premium_feature_travel)).setText(AppUtils.getFormattedString(R.string.belranix_travel));

        // Tapping anywhere on the wrapper finishes the popup.
        findViewById(R.id.watch_to_unlock_popup_wrapper).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        logPopupOpened();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is in onResume, so it runs again each time the popup returns to the foreground, not
        // only when it is first shown.
        AdConfig.markUnlockPopupShown(this);
    }

    private void logPopupOpened() {
        // Runs once per onCreate, so recreating the activity, e.g. on rotation, logs the event
        // again.
        AnalyticsJsonBuilder.sendJson("watch.to.unlock.popup.opened", AnalyticsJsonBuilder.buildDeviceVersionMessage());
        EventLogger.getInstance().logEvent("Watch To Unlock - Popup opened", new String[0]);
    }
}
