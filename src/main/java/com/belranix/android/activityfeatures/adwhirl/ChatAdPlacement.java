package com.belranix.android.activityfeatures.adwhirl;

/**
 * Where the chat screen puts its banner; the server config names one of these.
 */
public enum ChatAdPlacement {
	NONE, TOP, MIDDLE, BOTTOM
}
