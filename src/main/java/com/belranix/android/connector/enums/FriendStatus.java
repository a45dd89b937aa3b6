package com.belranix.android.connector.enums;

public enum FriendStatus {
	FRIEND, PENDING, NOT_FRIEND;

	/**
	 * Maps the server's friend_status: "friend" and "pending" (exact, lowercase); anything else,
	 * null included, is NOT_FRIEND.
	 */
	public static FriendStatus getFriendStatusByString(String statusString) {
		if ("friend".equals(statusString)) {
			return FRIEND;
		}
		if ("pending".equals(statusString)) {
			return PENDING;
		}
		return NOT_FRIEND;
	}
}
