package com.belranix.android.activityfeatures.popups;

public enum PopupType {
	RATE_5_STARS(1),
	NEW_MARKET_VERSION_AVAILABLE(2),
	LOCATION_WARNING(3),
	INVITE_FRIENDS(4),
	DAILY_TAKEOVER(5),
	INTERSTITIAL(6);
	
	int priority;
	PopupType(int priority) {
		this.priority = priority;
	}
	public int priority() {
		return priority;
	}
}
