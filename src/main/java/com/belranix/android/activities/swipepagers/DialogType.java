package com.belranix.android.activities.swipepagers;

/**
 * The four one-time swipe card dialogs. The trackers store a shown flag per ordinal, so the order
 * of the constants must not change.
 */
public enum DialogType {
	ACCEPT_BUTTON,
	ACCEPT_SWIPE,
	DENY_BUTTON,
	DENY_SWIPE
}
