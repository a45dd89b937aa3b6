/*
 * Maps each named request to a fixed action string, which getAction returns. A constant's name and
 * its string often differ. VERIFY_HANDSHAKE_TOKEN carries "GCNullView" and TEST_VIP carries
 * "GCToggleVipSubscription", so callers should read getAction rather than name().
 */
package com.belranix.android.connector;

public enum BelranixSoapRequests {

	DELETE_USER("GCDeleteUser"), 
	TEST_VIP("GCToggleVipSubscription"),
	IS_LOGGED_IN("GCIsLoggedIn"),
	GET_USER_PREVIOUS_CHAT_PICTURES("GCGetUserChatEvents"),
	POST_CHAT_MESSAGE_PICTURE("GCPostMessagePicture"),
	UPDATE_CHAT_AND_NOTIFICATIONS("GCGetUpdateInfoWithTimestamp50"),
	GET_NEW_NOTIFICATIONS("GCGetNewNotifications29"),
	UPDATE_CHAT_MESSAGES_NO_BLOCKING("GCUpdateInfoWithTimestampNoBlocking33"),
	GET_HOTLIST("GCGetHotlist"), 
	GET_POINT_PLANS("GCGetPointsPlans30"), 
	UPDATE_EMAIL_NOTIFICATIONS("GCUpdateEmailNotifications"),
	SEND_STORE_GIFT("GCSendStoreGift"),
	GET_FEATURE_PLANS("GCGetFeaturePlans"),
	UNLOCK_FEATURE("GCUnlockFeature"),
	POST_ERROR_REPORT("GCPostErrorReport"), 
	INSERT_EVENT_ADREF("GCInsertAdRef"),
	C2DM_UNREGISTER("GCUnregisterPush"),
	INVITE_USERS_SENT("GCInviteUsersSent"),
	RATE_BACKSTAGE("GCRateBackstage"), 
	SAVE_PUSH_NOTIFICATION_SETTINGS("GCSavePushNotificationSettings"),
	GET_PUSH_NOTIFICATION_SETTINGS("GCGetPushNotificationSettings"), 
	FACEBOOK_INVITES_SENT("GCFaceBookInvitesSent"),
    ADD_PENDING_FRIENDSHIP("GCAddPendingFriendshipForAddressBookUser"),
    GENERATE_ADDRESS_BOOK_URL("GCGenerateAddressBookURL"),
    ADDRESS_BOOK_INVITES_SENT("GCAddressBookInvitesSent"),
    GET_ACTIVE_SUBSCRIPTIONS("GCGetActiveSubscriptions"),
    SHAKE_TO_CHAT("GCShakeToChat"),
    SHAKE_TO_CHAT_CANCEL("GCShakeToChatCancel"),
    GET_OFFERS("GCGetOffers"),
    VERIFY_HANDSHAKE_TOKEN("GCNullView"),
    REWARD_VIDEO("GCRewardVideo"),
    RATE_BONUS("GCRateBonus");

	/**
	 * Set once by the constructor. Editing a string here changes what every caller of getAction
	 * gets for that constant, and any trailing digits are part of the string.
	 */
	private String action;

	BelranixSoapRequests(String action) {
		this.action = action;
	}


	public String getAction() {
		return action;
	}
}
