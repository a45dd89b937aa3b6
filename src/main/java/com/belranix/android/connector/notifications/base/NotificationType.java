/*
 * Maps each notification kind to a fixed integer id, read through getId(). The constants are not
 * declared in id order, so code that needs a particular id must look it up by constant, not by
 * position.
 */
package com.belranix.android.connector.notifications.base;

public enum NotificationType {

    OnlineAlerts            (51),
    CheckedYouOut           (53),
    Favorited               (54),
    CommentOnPicture        (52),
    LowPoints               (55),
    PictureApproved 		(59),
	LookAtMeExpired 		(120),
    FallingInRankingLAM     (119),
    Weblink                 (61),
    EarnedPoints            (56),
    Live                    (100),

	LookAtMeLiveCity   		(115),
    LookAtMeLiveState  		(116),
    LookAtMeLiveCountry		(117),
    LookAtMeLiveWorld		(118),
    WeblinkLive				(102),
    WeblinkFullLive			(103),
    NewUserLive				(104),
    NewGiftLive				(105),
    WeblinkLiteLive			(106),
    WeblinkFullLiteLive		(107),
    DailyRewardLive			(108),
    InterestedMatch         (122),
    Interested              (123),

    BackstageUnlocked(62),
    FriendConfirmed(64),
    BuzzNotificationLike			(66),
    BuzzNotificationComment			(65),
    FriendOrFavCreatedBuzz			(67),
    FriendOrFavCommentedOnBuzz		(68),
    FriendOrFavUploadedPic			(69),
    
    ;

    /**
     * Set once by the constructor. No two constants here share an id, but nothing enforces that
     * for new ones.
     */
    private int id;

    NotificationType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
