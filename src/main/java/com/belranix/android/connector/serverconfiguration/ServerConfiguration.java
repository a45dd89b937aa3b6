package com.belranix.android.connector.serverconfiguration;

import android.content.SharedPreferences;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The parameters the server sends as config, name and value pairs, kept as text. Each getter
 * reads one name: the getter's own name without "is" or "get", starting in lower case
 * (isChatMediaEnabled reads "chatMediaEnabled", getMaxImageSize "maxImageSize",
 * useNewPictureUpload "useNewPictureUpload"). A missing value, or one that does not parse, gives
 * the default written in the getter. Switches read "true"/"false" or "1"/"0".
 */
public class ServerConfiguration {

    /**
     * When the mini profile is shown on a chat request from the inbox.
     */
    public enum ChatInboxRequestChatMiniprofile {
        NEVER, ALWAYS
    }

    /**
     * How the chats list marks rows of ad partners; DEFAULT does not mark them.
     */
    public enum ChatRowStyle {
        DEFAULT, TYPE_A, TYPE_B, TYPE_C, TYPE_D
    }

    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    public ServerConfiguration() {
    }

    /**
     * Loads the values saveToPreferences wrote.
     */
    public ServerConfiguration(SharedPreferences prefs) {
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() != null) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    public ServerConfiguration(Map<String, String> serverValues) {
        updateValues2(serverValues);
    }

    /**
     * Replaces what prefs hold with these values.
     */
    public void saveToPreferences(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * Merges values over the current ones, e.g. the user's config over the general one.
     */
    public void updateValues2(Map<String, String> serverValues) {
        for (Map.Entry<String, String> entry : serverValues.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Sets the "reference" value here, as the server would.
     */
    public void setReference(int reference) {
        values.put("reference", String.valueOf(reference));
    }

    /**
     * tablet picks the tablet's ad unit.
     */
    public String getAdUnitId(boolean tablet) {
        return getString(tablet ? "adUnitIdTablet" : "adUnitId", "");
    }

    public String getAdUnitId() {
        return getAdUnitId(false);
    }

    public String getBannerAdUnitId(boolean tablet) {
        return getString(tablet ? "bannerAdUnitIdTablet" : "bannerAdUnitId", "");
    }

    public ChatInboxRequestChatMiniprofile getChatInboxRequestChatMiniprofile() {
        return getEnum(ChatInboxRequestChatMiniprofile.class, "chatInboxRequestChatMiniprofile", ChatInboxRequestChatMiniprofile.NEVER);
    }

    public ChatRowStyle getChatRowStyle() {
        return getEnum(ChatRowStyle.class, "chatRowStyle", ChatRowStyle.DEFAULT);
    }

    /**
     * The invite link of a user: the "inviteUrlForUser" template with {[userid]} filled in, or
     * null without a template.
     */
    public String getInviteUrlForUser(long userId) {
        String template = getString("inviteUrlForUser", null);
        return template == null ? null : template.replace("{[userid]}", String.valueOf(userId));
    }

    /**
     * Ascending popularity thresholds, sent comma separated; levels are counted between them.
     */
    public int[] getPopularityLevels() {
        String value = values.get("popularityLevels");
        if (value != null) {
            try {
                String[] parts = value.split(",");
                int[] levels = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    levels[i] = Integer.parseInt(parts[i].trim());
                }
                return levels;
            } catch (NumberFormatException e) {
                // the default below
            }
        }
        return new int[] {10, 50, 100};
    }

    // Switches
    public boolean hidePassportPoints() { return getBoolean("hidePassportPoints", false); }
    public boolean isAdAnimationEnabled() { return getBoolean("adAnimationEnabled", false); }
    public boolean isAdFree() { return getBoolean("adFree", false); }
    public boolean isAdResumeThrottled() { return getBoolean("adResumeThrottled", false); }
    public boolean isAddPictureEnabled() { return getBoolean("addPictureEnabled", true); }
    public boolean isAdsEnabled() { return getBoolean("adsEnabled", false); }
    public boolean isAdsHidden() { return getBoolean("adsHidden", false); }
    public boolean isAdsOnTopEnabled() { return getBoolean("adsOnTopEnabled", false); }
    public boolean isAnrWatchdogEnabled() { return getBoolean("anrWatchdogEnabled", false); }
    public boolean isApiTrackingEnabled() { return getBoolean("apiTrackingEnabled", false); }
    public boolean isAutoSelectEnabled() { return getBoolean("autoSelectEnabled", false); }
    public boolean isBannerCacheEnabled() { return getBoolean("bannerCacheEnabled", false); }
    public boolean isBigPictureNotificationEnabled() { return getBoolean("bigPictureNotificationEnabled", false); }
    public boolean isBirthdayEditable() { return getBoolean("birthdayEditable", true); }
    public boolean isBirthdayOptional() { return getBoolean("birthdayOptional", false); }
    public boolean isBlackAdFixEnabled() { return getBoolean("blackAdFixEnabled", false); }
    public boolean isBottomNavEnabled() { return getBoolean("bottomNavEnabled", false); }
    public boolean isBuzzAdsCarouselEnabled() { return getBoolean("buzzAdsCarouselEnabled", false); }
    public boolean isBuzzLikesEnabled() { return getBoolean("buzzLikesEnabled", true); }
    public boolean isBuzzNativeAdEnabled() { return getBoolean("buzzNativeAdEnabled", false); }
    public boolean isBuzzNativeAdsEnabled() { return getBoolean("buzzNativeAdsEnabled", false); }
    public boolean isBuzzTabHidden() { return getBoolean("buzzTabHidden", false); }
    public boolean isBuzzTabsEnabled() { return getBoolean("buzzTabsEnabled", true); }
    public boolean isCardSwipeEnabled() { return getBoolean("cardSwipeEnabled", true); }
    public boolean isCarouselAutoScrollEnabled() { return getBoolean("carouselAutoScrollEnabled", true); }
    public boolean isCertificateValidationEnabled() { return getBoolean("certificateValidationEnabled", true); }
    public boolean isChatDrawerEnabled() { return getBoolean("chatDrawerEnabled", false); }
    public boolean isChatFeatureEnabled() { return getBoolean("chatFeatureEnabled", false); }
    public boolean isChatMediaEnabled() { return getBoolean("chatMediaEnabled", true); }
    public boolean isChatsMenuButtonEnabled() { return getBoolean("chatsMenuButtonEnabled", true); }
    public boolean isCheckedYouOutUnlocked() { return getBoolean("checkedYouOutUnlocked", false); }
    public boolean isConfirmDialogEnabled() { return getBoolean("confirmDialogEnabled", true); }
    public boolean isDownloadTimeoutEnabled() { return getBoolean("downloadTimeoutEnabled", false); }
    public boolean isDrawerEnabled() { return getBoolean("drawerEnabled", true); }
    public boolean isFacebookPartialPermissionsEnabled() { return getBoolean("facebookPartialPermissionsEnabled", false); }
    public boolean isFallbackEnabled() { return getBoolean("fallbackEnabled", false); }
    public boolean isFavoritedUnlocked() { return getBoolean("favoritedUnlocked", false); }
    public boolean isGalleryAdEnabled() { return getBoolean("galleryAdEnabled", false); }
    public boolean isGalleryAdsEnabled() { return getBoolean("galleryAdsEnabled", false); }
    public boolean isGiftCardsSlideEnabled() { return getBoolean("giftCardsSlideEnabled", false); }
    public boolean isHoldEnabled() { return getBoolean("holdEnabled", true); }
    public boolean isHoldEnabledForTeens() { return getBoolean("holdEnabledForTeens", false); }
    public boolean isHorizontalInterestedEnabled() { return getBoolean("horizontalInterestedEnabled", false); }
    public boolean isImageCompressionEnabled() { return getBoolean("imageCompressionEnabled", true); }
    public boolean isInAppSubscriptionEnabled() { return getBoolean("inAppSubscriptionEnabled", true); }
    public boolean isInsightsEnabled() { return getBoolean("insightsEnabled", true); }
    public boolean isInterestedEnabledForAdults() { return getBoolean("interestedEnabledForAdults", true); }
    public boolean isInterestedEnabledForTeens() { return getBoolean("interestedEnabledForTeens", false); }
    public boolean isInterstitialPopupEnabled() { return getBoolean("interstitialPopupEnabled", false); }
    public boolean isInviteFriendsForPointsEnabled() { return getBoolean("inviteFriendsForPointsEnabled", false); }
    public boolean isKwicrEnabled() { return getBoolean("kwicrEnabled", false); }
    public boolean isLiveEnabled() { return getBoolean("liveEnabled", false); }
    public boolean isLocationAlwaysShown() { return getBoolean("locationAlwaysShown", false); }
    public boolean isLocationHidden() { return getBoolean("locationHidden", false); }
    public boolean isLookAtMeEnabled() { return getBoolean("lookAtMeEnabled", true); }
    public boolean isLookingForShownToTeens() { return getBoolean("lookingForShownToTeens", false); }
    public boolean isMainActivityEnabled() { return getBoolean("mainActivityEnabled", true); }
    public boolean isManualAdRequestEnabled() { return getBoolean("manualAdRequestEnabled", false); }
    public boolean isMeTabHidden() { return getBoolean("meTabHidden", false); }
    public boolean isMeetMeEnabled() { return getBoolean("meetMeEnabled", false); }
    public boolean isMeetMeRowEnabled() { return getBoolean("meetMeRowEnabled", false); }
    public boolean isMeetMeSectionEnabled() { return getBoolean("meetMeSectionEnabled", false); }
    public boolean isMeetMeSettingEnabled() { return getBoolean("meetMeSettingEnabled", false); }
    public boolean isMeetPeopleAdsCarouselEnabled() { return getBoolean("meetPeopleAdsCarouselEnabled", false); }
    public boolean isMessageCacheEnabled() { return getBoolean("messageCacheEnabled", true); }
    public boolean isMrecAdEnabled() { return getBoolean("mrecAdEnabled", false); }
    public boolean isMrecListAdsEnabled() { return getBoolean("mrecListAdsEnabled", false); }
    public boolean isNarrowLayout() { return getBoolean("narrowLayout", false); }
    public boolean isNativeEnabled() { return getBoolean("nativeEnabled", false); }
    public boolean isNativeImpressionVisibilityTrackingEnabled() { return getBoolean("nativeImpressionVisibilityTrackingEnabled", false); }
    public boolean isNdkEnabled() { return getBoolean("ndkEnabled", false); }
    public boolean isNewAdAnimationEnabled() { return getBoolean("newAdAnimationEnabled", false); }
    public boolean isNewDrawerMenuEnabled() { return getBoolean("newDrawerMenuEnabled", true); }
    public boolean isNewMenuLayoutEnabled() { return getBoolean("newMenuLayoutEnabled", true); }
    public boolean isNewMenuStyle() { return getBoolean("newMenuStyle", true); }
    public boolean isNoSoundIfMusicPlaying() { return getBoolean("noSoundIfMusicPlaying", true); }
    public boolean isNotificationEventsEnabled() { return getBoolean("notificationEventsEnabled", false); }
    public boolean isNotificationsActivityEnabled() { return getBoolean("notificationsActivityEnabled", true); }
    public boolean isNotificationsTitleClickable() { return getBoolean("notificationsTitleClickable", true); }
    public boolean isOfferWallEnabled() { return getBoolean("offerWallEnabled", false); }
    public boolean isOfferWallS2SEnabled() { return getBoolean("offerWallS2SEnabled", false); }
    public boolean isOfferWallSelectionRandom() { return getBoolean("offerWallSelectionRandom", false); }
    public boolean isPaidUser() { return getBoolean("paidUser", false); }
    public boolean isPermissionCheckEnabled() { return getBoolean("permissionCheckEnabled", true); }
    public boolean isPictureUploadDataMessagesEnabled() { return getBoolean("pictureUploadDataMessagesEnabled", false); }
    public boolean isPlayServicesLocationEnabled() { return getBoolean("playServicesLocationEnabled", false); }
    public boolean isPointsEnabled() { return getBoolean("pointsEnabled", true); }
    public boolean isPointsSubscriptionEnabled() { return getBoolean("pointsSubscriptionEnabled", false); }
    public boolean isPremiumFeaturesEnabled() { return getBoolean("premiumFeaturesEnabled", false); }
    public boolean isPremiumFeaturesRestricted() { return getBoolean("premiumFeaturesRestricted", false); }
    public boolean isPrivacySettingsEnabled() { return getBoolean("privacySettingsEnabled", true); }
    public boolean isProCameraEnabled() { return getBoolean("proCameraEnabled", false); }
    public boolean isProfileAdsEnabled() { return getBoolean("profileAdsEnabled", false); }
    public boolean isProfileHeaderEnabled() { return getBoolean("profileHeaderEnabled", true); }
    public boolean isProfileHeaderInsightsEnabled() { return getBoolean("profileHeaderInsightsEnabled", false); }
    public boolean isProfileInsightsEnabled() { return getBoolean("profileInsightsEnabled", true); }
    public boolean isProfilePicNagEnabled() { return getBoolean("profilePicNagEnabled", false); }
    public boolean isProfileStatsBarEnabled() { return getBoolean("profileStatsBarEnabled", true); }
    public boolean isRandTokenEnabled() { return getBoolean("randTokenEnabled", false); }
    public boolean isRateDialogEnabled() { return getBoolean("rateDialogEnabled", true); }
    public boolean isRateLimitEnabled() { return getBoolean("rateLimitEnabled", true); }
    public boolean isReferralEnabled() { return getBoolean("referralEnabled", false); }
    public boolean isReferralWithLocationEnabled() { return getBoolean("referralWithLocationEnabled", false); }
    public boolean isReprimingBuzzEnabled() { return getBoolean("reprimingBuzzEnabled", true); }
    public boolean isReprimingInterestedEnabled() { return getBoolean("reprimingInterestedEnabled", true); }
    public boolean isReprimingMeetEnabled() { return getBoolean("reprimingMeetEnabled", true); }
    public boolean isRequestMessagePriorityEnabled() { return getBoolean("requestMessagePriorityEnabled", false); }
    public boolean isS2SOfferWall() { return getBoolean("s2SOfferWall", false); }
    public boolean isSayHelloEnabled() { return getBoolean("sayHelloEnabled", false); }
    public boolean isSignupEnabled() { return getBoolean("signupEnabled", true); }
    public boolean isSingleBuzzFeedEnabled() { return getBoolean("singleBuzzFeedEnabled", false); }
    public boolean isSponsorPayEnabled() { return getBoolean("sponsorPayEnabled", false); }
    public boolean isStaticAdsEnabled() { return getBoolean("staticAdsEnabled", false); }
    public boolean isStickyHeaderEnabled() { return getBoolean("stickyHeaderEnabled", true); }
    public boolean isSubscribeAndSaveWordingEnabled() { return getBoolean("subscribeAndSaveWordingEnabled", false); }
    public boolean isTakeoverAllowed() { return getBoolean("takeoverAllowed", false); }
    public boolean isTakeoverBlocked() { return getBoolean("takeoverBlocked", false); }
    public boolean isTakeoverEnabled() { return getBoolean("takeoverEnabled", false); }
    public boolean isTeenSearchEnabled() { return getBoolean("teenSearchEnabled", false); }
    public boolean isTeenSearchFilterAllowed() { return getBoolean("teenSearchFilterAllowed", false); }
    public boolean isTeenTravelEnabled() { return getBoolean("teenTravelEnabled", false); }
    public boolean isTeenWarningDisabled() { return getBoolean("teenWarningDisabled", false); }
    public boolean isTeenZoomAllowed() { return getBoolean("teenZoomAllowed", false); }
    public boolean isTrialPayEnabled() { return getBoolean("trialPayEnabled", false); }
    public boolean isVelsaRexEnabled() { return getBoolean("velsaRexEnabled", false); }
    public boolean isWcmoActive() { return getBoolean("wcmoActive", false); }
    public boolean isWcmoBlocked() { return getBoolean("wcmoBlocked", false); }
    public boolean isWcmoUnlocked() { return getBoolean("wcmoUnlocked", false); }
    public boolean isWeeklySubscriptionEnabled() { return getBoolean("weeklySubscriptionEnabled", false); }
    public boolean isWfmActive() { return getBoolean("wfmActive", false); }
    public boolean isWfmBlocked() { return getBoolean("wfmBlocked", false); }
    public boolean isWfmUnlocked() { return getBoolean("wfmUnlocked", false); }
    public boolean isWinkButtonEnabled() { return getBoolean("winkButtonEnabled", true); }
    public boolean isWinkEnabled() { return getBoolean("winkEnabled", true); }
    public boolean isWrappedAdsForceEnabled() { return getBoolean("wrappedAdsForceEnabled", false); }
    public boolean isWrappedListAdsEnabled() { return getBoolean("wrappedListAdsEnabled", false); }
    public boolean isXpromoEnabled() { return getBoolean("xpromoEnabled", false); }
    public boolean isXpromoHeaderSticky() { return getBoolean("xpromoHeaderSticky", false); }
    public boolean shouldDisableEditText() { return getBoolean("shouldDisableEditText", false); }
    public boolean showLocationToTeens() { return getBoolean("showLocationToTeens", false); }
    public boolean showLookingForToTeens() { return getBoolean("showLookingForToTeens", false); }
    public boolean showRichNotificationsForAll() { return getBoolean("showRichNotificationsForAll", false); }
    public boolean showsAllSearchOptions() { return getBoolean("showsAllSearchOptions", true); }
    public boolean useAndroidIdAsAdId() { return getBoolean("useAndroidIdAsAdId", true); }
    public boolean useAppIconForNotifications() { return getBoolean("useAppIconForNotifications", false); }
    public boolean useHighPriorityNotifications() { return getBoolean("useHighPriorityNotifications", false); }
    public boolean useNarrowChatMediaBar() { return getBoolean("useNarrowChatMediaBar", false); }
    public boolean useNarrowFooterBarPadding() { return getBoolean("useNarrowFooterBarPadding", false); }
    public boolean useNewPictureUpload() { return getBoolean("useNewPictureUpload", false); }
    public boolean useProfileHeaderInfo() { return getBoolean("useProfileHeaderInfo", true); }

    // Numbers
    public int getAdCacheSize() { return getInt("adCacheSize", 3); }
    public int getAdInitialCount() { return getInt("adInitialCount", 3); }
    public int getAdInitialDelay() { return getInt("adInitialDelay", 0); }
    public int getAdInterval() { return getInt("adInterval", 5); }
    public int getAdRefreshIntervalSeconds() { return getInt("adRefreshIntervalSeconds", 30); }
    public int getAdSlotCount() { return getInt("adSlotCount", 0); }
    public int getAdUnitIdLarge() { return getInt("adUnitIdLarge", 5); }
    public int getAdUnitIdSmall() { return getInt("adUnitIdSmall", 3); }
    public int getAdsPerPage() { return getInt("adsPerPage", 1); }
    public int getAnonymousSeconds() { return getInt("anonymousSeconds", 0); }
    public int getBackstageEarnPercentage() { return getInt("backstageEarnPercentage", 50); }
    public int getBackstageUnlockDuration() { return getInt("backstageUnlockDuration", 24); }
    public int getBannerCacheSize() { return getInt("bannerCacheSize", 3); }
    public int getBannerRefreshIntervalMillis() { return getInt("bannerRefreshIntervalMillis", 30000); }
    public int getBannerRefreshSeconds() { return getInt("bannerRefreshSeconds", 30); }
    public int getBellChimeFrequency() { return getInt("bellChimeFrequency", 30); }
    public int getBuzzAdInterval() { return getInt("buzzAdInterval", 0); }
    public int getBuzzAdPosition() { return getInt("buzzAdPosition", 3); }
    public int getBuzzAdStartPosition() { return getInt("buzzAdStartPosition", 3); }
    public int getBuzzAdsPosition() { return getInt("buzzAdsPosition", 3); }
    public int getBuzzAdsStartPosition() { return getInt("buzzAdsStartPosition", 3); }
    public int getBuzzAdsStyle() { return getInt("buzzAdsStyle", 0); }
    public int getCarouselAdCount() { return getInt("carouselAdCount", 3); }
    public int getCarouselAutoScrollSeconds() { return getInt("carouselAutoScrollSeconds", 5); }
    public int getChatImageMaxSize() { return getInt("chatImageMaxSize", 1024); }
    public int getChatJpegQuality() { return getInt("chatJpegQuality", 80); }
    public int getDailyTakeoverIntervalSeconds() { return getInt("dailyTakeoverIntervalSeconds", 86400); }
    public int getDarwinIntervalSeconds() { return getInt("darwinIntervalSeconds", 300); }
    public int getDataMessageBatchIntervalSeconds() { return getInt("dataMessageBatchIntervalSeconds", 60); }
    public int getDataMessageBatchSize() { return getInt("dataMessageBatchSize", 20); }
    public int getDownloadTimeout() { return getInt("downloadTimeout", 30000); }
    public int getDropChance() { return getInt("dropChance", 0); }
    public int getFirstRateDialogCounter() { return getInt("firstRateDialogCounter", 10); }
    public int getFixedPosition() { return getInt("fixedPosition", 3); }
    public int getGalleryAdPlacement() { return getInt("galleryAdPlacement", 3); }
    public int getGalleryAdRefreshInterval() { return getInt("galleryAdRefreshInterval", 5); }
    public int getImageCompressionQuality() { return getInt("imageCompressionQuality", 80); }
    public int getImageCompressionQualityChat() { return getInt("imageCompressionQualityChat", 80); }
    public int getImageMaxSize() { return getInt("imageMaxSize", 1024); }
    public int getImageResizeSize() { return getInt("imageResizeSize", 0); }
    public int getInterstitialIntervalSeconds() { return getInt("interstitialIntervalSeconds", 86400); }
    public int getInviteFriendsPoints() { return getInt("inviteFriendsPoints", 0); }
    public int getInvitePoints() { return getInt("invitePoints", 0); }
    public int getItemOffset() { return getInt("itemOffset", 0); }
    public int getJpegQuality() { return getInt("jpegQuality", 80); }
    public int getMaxAudioDurationSeconds() { return getInt("maxAudioDurationSeconds", 60); }
    public int getMaxContacts() { return getInt("maxContacts", 500); }
    public int getMaxImageSize() { return getInt("maxImageSize", 1024); }
    public int getMaxInviteNagsPerInstall() { return getInt("maxInviteNagsPerInstall", 0); }
    public int getMaxProfilePictures() { return getInt("maxProfilePictures", 7); }
    public int getMaxPublicPictures() { return getInt("maxPublicPictures", 7); }
    public int getMaxRecordingSeconds() { return getInt("maxRecordingSeconds", 60); }
    public int getMaxSelection() { return getInt("maxSelection", 50); }
    public int getMeetMeRowSlot() { return getInt("meetMeRowSlot", 5); }
    public int getMeetPeopleAdFrequency() { return getInt("meetPeopleAdFrequency", 0); }
    public int getMeetPeopleFirstAdPosition() { return getInt("meetPeopleFirstAdPosition", 3); }
    public int getMinBackstagePrice() { return getInt("minBackstagePrice", 1); }
    public int getMinOfferCount() { return getInt("minOfferCount", 1); }
    public int getMinPasswordLength() { return getInt("minPasswordLength", 6); }
    public int getMinVersionCode() { return getInt("minVersionCode", 0); }
    public int getMrecCacheSize() { return getInt("mrecCacheSize", 2); }
    public int getNagPeriodSeconds() { return getInt("nagPeriodSeconds", 0); }
    public int getNativeAdFrequency() { return getInt("nativeAdFrequency", 3); }
    public int getNativeAdItemOffset() { return getInt("nativeAdItemOffset", 0); }
    public int getNativeAdStartPosition() { return getInt("nativeAdStartPosition", 3); }
    public int getNativeBannerSlots() { return getInt("nativeBannerSlots", 3); }
    public int getOfferRewardPoints() { return getInt("offerRewardPoints", 0); }
    public int getOfferWallDisplayCount() { return getInt("offerWallDisplayCount", 0); }
    public int getProfilePicNagInterval() { return getInt("profilePicNagInterval", 5); }
    public int getRateUsMinStarsForStore() { return getInt("rateUsMinStarsForStore", 4); }
    public int getRepeatInterval() { return getInt("repeatInterval", 0); }
    public int getReprimingMaxShownCount() { return getInt("reprimingMaxShownCount", 2); }
    public int getSponsorPayWeight() { return getInt("sponsorPayWeight", 0); }
    public int getStartPosition() { return getInt("startPosition", 3); }
    public int getTrialPayWeight() { return getInt("trialPayWeight", 0); }
    public int getWatchToUnlockBackstageDuration() { return getInt("watchToUnlockBackstageDuration", 24); }

    // Times in milliseconds or seconds, as named
    public long getAdRefreshDelay() { return getLong("adRefreshDelay", 30000L); }
    public long getAdReplaceIntervalMillis() { return getLong("adReplaceIntervalMillis", 60000L); }
    public long getMessageCacheTimeout() { return getLong("messageCacheTimeout", 300000L); }
    public long getMinAudioDuration() { return getLong("minAudioDuration", 1000L); }
    public long getPurchaseCheckInterval() { return getLong("purchaseCheckInterval", 3600000L); }
    public long getRateLimitMs() { return getLong("rateLimitMs", 3000L); }
    public long getReprimingInitialDelaySeconds() { return getLong("reprimingInitialDelaySeconds", 86400L); }
    public long getReprimingIntervalSeconds() { return getLong("reprimingIntervalSeconds", 604800L); }
    public long getRequestTimeoutMs() { return getLong("requestTimeoutMs", 30000L); }
    public long getTypingHintMs() { return getLong("typingHintMs", 5000L); }

    // Texts, ad unit ids and URLs
    public String getBuzzAdUnitId() { return getString("buzzAdUnitId", ""); }
    public String getCacheAdUnitId() { return getString("cacheAdUnitId", ""); }
    public String getCarouselAdParams() { return getString("carouselAdParams", ""); }
    public String getCarrouselAdUnitId() { return getString("carrouselAdUnitId", ""); }
    public String getChatAdPlacement() { return getString("chatAdPlacement", null); }
    public String getChatAdUnitId() { return getString("chatAdUnitId", ""); }
    public String getDeactivationUrl() { return getString("deactivationUrl", ""); }
    public String getInterstitialAdUnitId() { return getString("interstitialAdUnitId", ""); }
    public String getInviteFriendsMessage() { return getString("inviteFriendsMessage", ""); }
    public String getInviteTextTemplate() { return getString("inviteTextTemplate", ""); }
    public String getInviteUrlTemplate() { return getString("inviteUrlTemplate", ""); }
    public String getKwicrKey() { return getString("kwicrKey", ""); }
    public String getListAdUnitId() { return getString("listAdUnitId", ""); }
    public String getMeetMeDownloadUrl() { return getString("meetMeDownloadUrl", ""); }
    public String getMeetMeUrlTemplate() { return getString("meetMeUrlTemplate", ""); }
    public String getMeetPeopleAdProviders() { return getString("meetPeopleAdProviders", ""); }
    public String getMeetPeopleAdUnitId() { return getString("meetPeopleAdUnitId", ""); }
    public String getMrecAdKey() { return getString("mrecAdKey", ""); }
    public String getMrecAdUnitId() { return getString("mrecAdUnitId", ""); }
    public String getNativeAdStyleName() { return getString("nativeAdStyleName", ""); }
    public String getNativeAdUnitId() { return getString("nativeAdUnitId", ""); }
    public String getNewVersionMessage() { return getString("newVersionMessage", ""); }
    public String getProfileAdUnitId() { return getString("profileAdUnitId", ""); }
    public String getRejectionPolicy() { return getString("rejectionPolicy", ""); }
    public String getSayHiSettingFemale() { return getString("sayHiSettingFemale", "off"); }
    public String getSayHiSettingMale() { return getString("sayHiSettingMale", "off"); }
    public String getSearchFilterMode() { return getString("searchFilterMode", ""); }
    public String getShareUrlPrefix() { return getString("shareUrlPrefix", "http://mainapp.example/"); }
    public String getTeenSearchDisabledText() { return getString("teenSearchDisabledText", ""); }
    public String getXpromoUrl() { return getString("xpromoUrl", ""); }
    private boolean getBoolean(String name, boolean defaultValue) {
        String value = values.get(name);
        if (value != null) {
            value = value.trim();
            if (value.equalsIgnoreCase("true") || value.equals("1")) {
                return true;
            }
            if (value.equalsIgnoreCase("false") || value.equals("0")) {
                return false;
            }
        }
        return defaultValue;
    }

    private int getInt(String name, int defaultValue) {
        long value = getLong(name, defaultValue);
        return value == (int) value ? (int) value : defaultValue;
    }

    private long getLong(String name, long defaultValue) {
        String value = values.get(name);
        try {
            return value != null ? Long.parseLong(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private String getString(String name, String defaultValue) {
        String value = values.get(name);
        return value != null ? value : defaultValue;
    }

    private <E extends Enum<E>> E getEnum(Class<E> type, String name, E defaultValue) {
        String value = values.get(name);
        try {
            return value != null ? Enum.valueOf(type, value.trim().toUpperCase(Locale.US)) : defaultValue;
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }
}
