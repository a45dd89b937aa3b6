package com.belranix.android.connector.enums;

/**
 * Where InviteFriends was opened from (extra INVITE_FRIENDS_ACTIVITY_SOURCE).
 */
public enum InviteFriendsFlow {
	REGISTRATION, SLIDE_MENU, POINTS_SCREEN, NAG_1;

	/** The flows of the invite nag popup, by nag index. */
	public static final InviteFriendsFlow[] nags = {NAG_1};
}
