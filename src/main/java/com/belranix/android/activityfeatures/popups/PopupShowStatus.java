package com.belranix.android.activityfeatures.popups;

/**
 * A popup handler's answer to whether its popup should be shown now.
 */
public enum PopupShowStatus {
	SHOW,
	DONT_SHOW
}
