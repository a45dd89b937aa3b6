package com.belranix.android.activities;

import android.os.Bundle;

import com.branovan.android.R;

import unnamed.FeatureActivity;
import unnamed.NotificationActionListener;

/**
 * The notifications list as a screen of its own. Its content and work come from
 * NotificationActionListener; the screen's title stands in for the list's own title row.
 */
public class NotificationsActivity extends FeatureActivity {

	private NotificationActionListener notificationsFeature;

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);
		// The feature must exist before initExtensions registers it.
		notificationsFeature = new NotificationActionListener(this, false, false);
		setContentView(notificationsFeature.getSlideView(null));
		setTitle(R.string.notifications);
	}

	@Override
	public void initExtensions() {
		super.initExtensions();
		addExtension(notificationsFeature);
	}
}
