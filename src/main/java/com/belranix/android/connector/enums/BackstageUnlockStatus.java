package com.belranix.android.connector.enums;

/**
 * Result of a backstage unlock: status_code 0 is UNLOCKED, any other code NOT_ENOUGH_POINTS.
 */
public enum BackstageUnlockStatus {
	UNLOCKED, NOT_ENOUGH_POINTS
}
