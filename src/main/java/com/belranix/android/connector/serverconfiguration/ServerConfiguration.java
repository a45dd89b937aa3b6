/*
 * Keeps the server's configuration as one map of name to text and turns it into typed values on
 * each read. The map is filled by a constructor from SharedPreferences, by a constructor from a
 * server map, or later by updateValues and setReference. It is written back with
 * saveToPreferences. Every public getter goes through one of five private readers (getBoolean,
 * getInt, getLong, getString, getEnum), or reads the map directly as getPopularityLevels does.
 * Each reader parses the text on every call and falls back to the getter's default on a missing or
 * unreadable value. Nothing is cached, so a value merged in by updateValues shows up on the next
 * read.
 */
package com.belranix.android.connector.serverconfiguration;

import android.content.SharedPreferences;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The parameters the server sends as config, name and value pairs, kept as text. Each getter
 * reads one name: the getter's own name without "is" or "get", in snake case
 * (isChatMediaEnabled reads "chat_media_enabled", getMaxImageSize "max_image_size",
 * useNewPictureUpload "use_new_picture_upload"). A missing value, or one that does not parse,
 * gives the default written in the getter. Switches read "true"/"false" or "1"/"0".
 */
public class ServerConfiguration {

    /**
     * When the mini profile is shown on a chat request from the inbox.
     */
    public enum ChatInboxRequestChatMiniprofile {
        /**
         * getEnum trims and upper-cases the stored text before matching, so "always" or " Always "
         * gives ALWAYS. Any text that names no constant, such as "sometimes", falls back to NEVER.
         */
        NEVER, ALWAYS
    }

    /**
     * How the chats list marks rows of ad partners; DEFAULT does not mark them.
     */
    public enum ChatRowStyle {
        /**
         * Matched by getEnum, so "type_b" gives TYPE_B. Text naming no constant, such as "TYPE_E"
         * or "type-b", gives DEFAULT.
         */
        DEFAULT, TYPE_A, TYPE_B, TYPE_C, TYPE_D
    }

    /**
     * The single store read by every getter, holding raw text exactly as received.
     * ConcurrentHashMap lets one thread merge new values while others read without outside
     * locking. It rejects null keys and values, which is why both loaders skip nulls before
     * calling put.
     */
    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    /**
     * Starts with an empty map, so every getter returns its written default until updateValues or
     * setReference adds a value.
     */
    public ServerConfiguration() {
    }

    /**
     * Loads the values saveToPreferences wrote.
     */
    public ServerConfiguration(SharedPreferences prefs) {
        // getAll returns every stored entry, whatever its type. String.valueOf turns a non-String
        // entry such as an Integer 5 or a Boolean true into "5" or "true", which the getters can
        // still parse.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // A null value is skipped because the ConcurrentHashMap would throw a
            // NullPointerException on put.
            if (entry.getValue() != null) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * The same as an empty configuration followed by one updateValues call. serverValues must not
     * be null, since updateValues calls entrySet on it.
     */
    public ServerConfiguration(Map<String, String> serverValues) {
        updateValues(serverValues);
    }

    /**
     * Replaces what prefs hold with these values.
     */
    public void saveToPreferences(SharedPreferences prefs) {
        // clear() on the editor empties the file when the edit is applied, so a name absent from
        // values is removed from prefs rather than left behind. The prefs then mirror this map
        // exactly.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Every value is written as a String, so the prefs constructor reads each one back as
            // the same text.
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply() updates the in-memory prefs at once and writes to disk in the background. It
        // reports no failure to the caller.
        editor.apply();
    }

    /**
     * Merges values over the current ones, e.g. the user's config over the general one.
     */
    public void updateValues(Map<String, String> serverValues) {
        // The merge replaces one name at a time, and names absent from serverValues keep their
        // current text. For example, general config "ads_enabled"="1" followed by user config
        // "ads_enabled"="0" leaves isAdsEnabled false, while a "wink_enabled" present only in the
        // general config stays as it was. A null key or value is skipped, so it never erases an
        // earlier value.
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
        // Stored as decimal text, so 42 becomes "42". It overwrites any "reference" the server
        // sent, and a later updateValues carrying "reference" overwrites it in turn.
        values.put("reference", String.valueOf(reference));
    }

    /**
     * tablet picks the tablet's ad unit.
     */
    public String getAdUnitId(boolean tablet) {
        // A missing tablet id gives "" rather than the phone id, so callers see an empty string,
        // never null. The two names are independent.
        return getString(tablet ? "ad_unit_id_tablet" : "ad_unit_id", "");
    }

    /**
     * The phone unit, read from "ad_unit_id".
     */
    public String getAdUnitId() {
        return getAdUnitId(false);
    }

    /**
     * Same choice as getAdUnitId but for the banner names. There is no fallback from tablet to
     * phone, and a missing value gives "".
     */
    public String getBannerAdUnitId(boolean tablet) {
        return getString(tablet ? "banner_ad_unit_id_tablet" : "banner_ad_unit_id", "");
    }

    /**
     * Falls back to NEVER unless the value names ALWAYS, in any case and with surrounding spaces.
     */
    public ChatInboxRequestChatMiniprofile getChatInboxRequestChatMiniprofile() {
        return getEnum(ChatInboxRequestChatMiniprofile.class, "chat_inbox_request_chat_miniprofile", ChatInboxRequestChatMiniprofile.NEVER);
    }

    /**
     * Falls back to DEFAULT, the unmarked style, when the name is missing or unknown.
     */
    public ChatRowStyle getChatRowStyle() {
        return getEnum(ChatRowStyle.class, "chat_row_style", ChatRowStyle.DEFAULT);
    }

    /**
     * The invite link of a user: the "invite_url_for_user" template with {[userid]} filled in, or
     * null without a template.
     */
    public String getInviteUrlForUser(long userId) {
        // A null default, unlike the "" of the other text getters, tells callers there is no
        // template at all.
        String template = getString("invite_url_for_user", null);
        // replace swaps every literal occurrence of the placeholder. For example, template
        // "join/{[userid]}" with user 12345 gives "join/12345". A template without the placeholder
        // comes back unchanged.
        return template == null ? null : template.replace("{[userid]}", String.valueOf(userId));
    }

    /**
     * Ascending popularity thresholds, sent comma separated; levels are counted between them.
     */
    public int[] getPopularityLevels() {
        // Reads the map directly because a list of numbers fits none of the private readers.
        String value = values.get("popularity_levels");
        if (value != null) {
            try {
                // String.split drops trailing empty parts, so "10,50," gives two parts [10, 50].
                // "10,,50" keeps the empty middle part. An empty value "" gives one empty part.
                String[] parts = value.split(",");
                int[] levels = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    // trim lets " 50" parse as 50. An empty or non-numeric part such as "" or "x"
                    // throws, and the whole list falls back to the default. No check is made that
                    // the levels ascend or that any exist.
                    levels[i] = Integer.parseInt(parts[i].trim());
                }
                return levels;
            } catch (NumberFormatException e) {
                // the default below
            }
        }
        // A new array on each call, as is the parsed one, so a caller that changes its copy cannot
        // affect other callers.
        return new int[] {10, 50, 100};
    }

    // Switches
    public boolean hidePassportPoints() { return getBoolean("hide_passport_points", false); }
    /**
     * Each switch reads through getBoolean, so only "true"/"false" in any case or exactly "1"/"0"
     * change it. Anything else, such as "yes" or "2", keeps the default written in its line.
     */
    public boolean isAdAnimationEnabled() { return getBoolean("ad_animation_enabled", false); }
    public boolean isAdFree() { return getBoolean("ad_free", false); }
    public boolean isAdResumeThrottled() { return getBoolean("ad_resume_throttled", false); }
    /**
     * Defaults to true, so the switch stays on when the name is missing or unreadable. Only an
     * explicit "false" or "0" turns it off, and switches with a true default behave the same way.
     */
    public boolean isAddPictureEnabled() { return getBoolean("add_picture_enabled", true); }
    public boolean isAdsEnabled() { return getBoolean("ads_enabled", false); }
    public boolean isAdsHidden() { return getBoolean("ads_hidden", false); }
    public boolean isAdsOnTopEnabled() { return getBoolean("ads_on_top_enabled", false); }
    public boolean isAnrWatchdogEnabled() { return getBoolean("anr_watchdog_enabled", false); }
    public boolean isApiTrackingEnabled() { return getBoolean("api_tracking_enabled", false); }
    public boolean isAutoSelectEnabled() { return getBoolean("auto_select_enabled", false); }
    public boolean isBannerCacheEnabled() { return getBoolean("banner_cache_enabled", false); }
    public boolean isBigPictureNotificationEnabled() { return getBoolean("big_picture_notification_enabled", false); }
    public boolean isBirthdayEditable() { return getBoolean("birthday_editable", true); }
    public boolean isBirthdayOptional() { return getBoolean("birthday_optional", false); }
    public boolean isBlackAdFixEnabled() { return getBoolean("black_ad_fix_enabled", false); }
    public boolean isBottomNavEnabled() { return getBoolean("bottom_nav_enabled", false); }
    public boolean isBuzzAdsCarouselEnabled() { return getBoolean("buzz_ads_carousel_enabled", false); }
    public boolean isBuzzLikesEnabled() { return getBoolean("buzz_likes_enabled", true); }
    /**
     * isBuzzNativeAdEnabled and isBuzzNativeAdsEnabled read two different names,
     * "buzz_native_ad_enabled" and "buzz_native_ads_enabled", and the server must set each one
     * separately.
     */
    public boolean isBuzzNativeAdEnabled() { return getBoolean("buzz_native_ad_enabled", false); }
    public boolean isBuzzNativeAdsEnabled() { return getBoolean("buzz_native_ads_enabled", false); }
    public boolean isBuzzTabHidden() { return getBoolean("buzz_tab_hidden", false); }
    public boolean isBuzzTabsEnabled() { return getBoolean("buzz_tabs_enabled", true); }
    public boolean isCardSwipeEnabled() { return getBoolean("card_swipe_enabled", true); }
    public boolean isCarouselAutoScrollEnabled() { return getBoolean("carousel_auto_scroll_enabled", true); }
    /**
     * Defaults to true, so only an explicit "false" or "0" from the server turns it off.
     */
    public boolean isCertificateValidationEnabled() { return getBoolean("certificate_validation_enabled", true); }
    public boolean isChatDrawerEnabled() { return getBoolean("chat_drawer_enabled", false); }
    public boolean isChatFeatureEnabled() { return getBoolean("chat_feature_enabled", false); }
    public boolean isChatMediaEnabled() { return getBoolean("chat_media_enabled", true); }
    public boolean isChatsMenuButtonEnabled() { return getBoolean("chats_menu_button_enabled", true); }
    public boolean isCheckedYouOutUnlocked() { return getBoolean("checked_you_out_unlocked", false); }
    public boolean isConfirmDialogEnabled() { return getBoolean("confirm_dialog_enabled", true); }
    public boolean isDownloadTimeoutEnabled() { return getBoolean("download_timeout_enabled", false); }
    public boolean isDrawerEnabled() { return getBoolean("drawer_enabled", true); }
    public boolean isFacebookPartialPermissionsEnabled() { return getBoolean("facebook_partial_permissions_enabled", false); }
    public boolean isFallbackEnabled() { return getBoolean("fallback_enabled", false); }
    public boolean isFavoritedUnlocked() { return getBoolean("favorited_unlocked", false); }
    /**
     * Like the buzz pair above, "gallery_ad_enabled" and "gallery_ads_enabled" are separate names
     * with independent values.
     */
    public boolean isGalleryAdEnabled() { return getBoolean("gallery_ad_enabled", false); }
    public boolean isGalleryAdsEnabled() { return getBoolean("gallery_ads_enabled", false); }
    public boolean isGiftCardsSlideEnabled() { return getBoolean("gift_cards_slide_enabled", false); }
    public boolean isHoldEnabled() { return getBoolean("hold_enabled", true); }
    public boolean isHoldEnabledForTeens() { return getBoolean("hold_enabled_for_teens", false); }
    public boolean isHorizontalInterestedEnabled() { return getBoolean("horizontal_interested_enabled", false); }
    public boolean isImageCompressionEnabled() { return getBoolean("image_compression_enabled", true); }
    public boolean isInAppSubscriptionEnabled() { return getBoolean("in_app_subscription_enabled", true); }
    public boolean isInsightsEnabled() { return getBoolean("insights_enabled", true); }
    public boolean isInterestedEnabledForAdults() { return getBoolean("interested_enabled_for_adults", true); }
    public boolean isInterestedEnabledForTeens() { return getBoolean("interested_enabled_for_teens", false); }
    public boolean isInterstitialPopupEnabled() { return getBoolean("interstitial_popup_enabled", false); }
    public boolean isInviteFriendsForPointsEnabled() { return getBoolean("invite_friends_for_points_enabled", false); }
    public boolean isKwicrEnabled() { return getBoolean("kwicr_enabled", false); }
    public boolean isLiveEnabled() { return getBoolean("live_enabled", false); }
    public boolean isLocationAlwaysShown() { return getBoolean("location_always_shown", false); }
    public boolean isLocationHidden() { return getBoolean("location_hidden", false); }
    public boolean isLookAtMeEnabled() { return getBoolean("look_at_me_enabled", true); }
    public boolean isLookingForShownToTeens() { return getBoolean("looking_for_shown_to_teens", false); }
    public boolean isMainActivityEnabled() { return getBoolean("main_activity_enabled", true); }
    public boolean isManualAdRequestEnabled() { return getBoolean("manual_ad_request_enabled", false); }
    public boolean isMeTabHidden() { return getBoolean("me_tab_hidden", false); }
    public boolean isMeetMeEnabled() { return getBoolean("meet_me_enabled", false); }
    public boolean isMeetMeRowEnabled() { return getBoolean("meet_me_row_enabled", false); }
    public boolean isMeetMeSectionEnabled() { return getBoolean("meet_me_section_enabled", false); }
    public boolean isMeetMeSettingEnabled() { return getBoolean("meet_me_setting_enabled", false); }
    public boolean isMeetPeopleAdsCarouselEnabled() { return getBoolean("meet_people_ads_carousel_enabled", false); }
    public boolean isMessageCacheEnabled() { return getBoolean("message_cache_enabled", true); }
    public boolean isMrecAdEnabled() { return getBoolean("mrec_ad_enabled", false); }
    public boolean isMrecListAdsEnabled() { return getBoolean("mrec_list_ads_enabled", false); }
    public boolean isNarrowLayout() { return getBoolean("narrow_layout", false); }
    public boolean isNativeEnabled() { return getBoolean("native_enabled", false); }
    public boolean isNativeImpressionVisibilityTrackingEnabled() { return getBoolean("native_impression_visibility_tracking_enabled", false); }
    public boolean isNdkEnabled() { return getBoolean("ndk_enabled", false); }
    public boolean isNewAdAnimationEnabled() { return getBoolean("new_ad_animation_enabled", false); }
    public boolean isNewDrawerMenuEnabled() { return getBoolean("new_drawer_menu_enabled", true); }
    public boolean isNewMenuLayoutEnabled() { return getBoolean("new_menu_layout_enabled", true); }
    public boolean isNewMenuStyle() { return getBoolean("new_menu_style", true); }
    public boolean isNoSoundIfMusicPlaying() { return getBoolean("no_sound_if_music_playing", true); }
    public boolean isNotificationEventsEnabled() { return getBoolean("notification_events_enabled", false); }
    public boolean isNotificationsActivityEnabled() { return getBoolean("notifications_activity_enabled", true); }
    public boolean isNotificationsTitleClickable() { return getBoolean("notifications_title_clickable", true); }
    public boolean isOfferWallEnabled() { return getBoolean("offer_wall_enabled", false); }
    /**
     * isOfferWallS2SEnabled reads "offer_wall_s2s_enabled", while isS2SOfferWall further down
     * reads "s2s_offer_wall", so each has its own value.
     */
    public boolean isOfferWallS2SEnabled() { return getBoolean("offer_wall_s2s_enabled", false); }
    public boolean isOfferWallSelectionRandom() { return getBoolean("offer_wall_selection_random", false); }
    public boolean isPaidUser() { return getBoolean("paid_user", false); }
    public boolean isPermissionCheckEnabled() { return getBoolean("permission_check_enabled", true); }
    public boolean isPictureUploadDataMessagesEnabled() { return getBoolean("picture_upload_data_messages_enabled", false); }
    public boolean isPlayServicesLocationEnabled() { return getBoolean("play_services_location_enabled", false); }
    public boolean isPointsEnabled() { return getBoolean("points_enabled", true); }
    public boolean isPointsSubscriptionEnabled() { return getBoolean("points_subscription_enabled", false); }
    public boolean isPremiumFeaturesEnabled() { return getBoolean("premium_features_enabled", false); }
    public boolean isPremiumFeaturesRestricted() { return getBoolean("premium_features_restricted", false); }
    public boolean isPrivacySettingsEnabled() { return getBoolean("privacy_settings_enabled", true); }
    public boolean isProCameraEnabled() { return getBoolean("pro_camera_enabled", false); }
    public boolean isProfileAdsEnabled() { return getBoolean("profile_ads_enabled", false); }
    public boolean isProfileHeaderEnabled() { return getBoolean("profile_header_enabled", true); }
    public boolean isProfileHeaderInsightsEnabled() { return getBoolean("profile_header_insights_enabled", false); }
    public boolean isProfileInsightsEnabled() { return getBoolean("profile_insights_enabled", true); }
    public boolean isProfilePicNagEnabled() { return getBoolean("profile_pic_nag_enabled", false); }
    public boolean isProfileStatsBarEnabled() { return getBoolean("profile_stats_bar_enabled", true); }
    public boolean isRandTokenEnabled() { return getBoolean("rand_token_enabled", false); }
    public boolean isRateDialogEnabled() { return getBoolean("rate_dialog_enabled", true); }
    public boolean isRateLimitEnabled() { return getBoolean("rate_limit_enabled", true); }
    public boolean isReferralEnabled() { return getBoolean("referral_enabled", false); }
    public boolean isReferralWithLocationEnabled() { return getBoolean("referral_with_location_enabled", false); }
    public boolean isReprimingBuzzEnabled() { return getBoolean("repriming_buzz_enabled", true); }
    public boolean isReprimingInterestedEnabled() { return getBoolean("repriming_interested_enabled", true); }
    public boolean isReprimingMeetEnabled() { return getBoolean("repriming_meet_enabled", true); }
    public boolean isRequestMessagePriorityEnabled() { return getBoolean("request_message_priority_enabled", false); }
    public boolean isRichChatNotificationsEnabled() { return getBoolean("rich_chat_notifications_enabled", true); }
    public boolean isS2SOfferWall() { return getBoolean("s2s_offer_wall", false); }
    public boolean isSayHelloEnabled() { return getBoolean("say_hello_enabled", false); }
    public boolean isSignupEnabled() { return getBoolean("signup_enabled", true); }
    public boolean isSingleBuzzFeedEnabled() { return getBoolean("single_buzz_feed_enabled", false); }
    public boolean isSponsorPayEnabled() { return getBoolean("sponsor_pay_enabled", false); }
    public boolean isStaticAdsEnabled() { return getBoolean("static_ads_enabled", false); }
    public boolean isStickyHeaderEnabled() { return getBoolean("sticky_header_enabled", true); }
    public boolean isSubscribeAndSaveWordingEnabled() { return getBoolean("subscribe_and_save_wording_enabled", false); }
    public boolean isTakeoverAllowed() { return getBoolean("takeover_allowed", false); }
    public boolean isTakeoverBlocked() { return getBoolean("takeover_blocked", false); }
    public boolean isTakeoverEnabled() { return getBoolean("takeover_enabled", false); }
    public boolean isTeenSearchEnabled() { return getBoolean("teen_search_enabled", false); }
    public boolean isTeenSearchFilterAllowed() { return getBoolean("teen_search_filter_allowed", false); }
    public boolean isTeenTravelEnabled() { return getBoolean("teen_travel_enabled", false); }
    public boolean isTeenWarningDisabled() { return getBoolean("teen_warning_disabled", false); }
    public boolean isTeenZoomAllowed() { return getBoolean("teen_zoom_allowed", false); }
    public boolean isTrialPayEnabled() { return getBoolean("trial_pay_enabled", false); }
    public boolean isVelsaRexEnabled() { return getBoolean("velsa_rex_enabled", false); }
    public boolean isWcmoActive() { return getBoolean("wcmo_active", false); }
    public boolean isWcmoBlocked() { return getBoolean("wcmo_blocked", false); }
    public boolean isWcmoUnlocked() { return getBoolean("wcmo_unlocked", false); }
    public boolean isWeeklySubscriptionEnabled() { return getBoolean("weekly_subscription_enabled", false); }
    public boolean isWfmActive() { return getBoolean("wfm_active", false); }
    public boolean isWfmBlocked() { return getBoolean("wfm_blocked", false); }
    public boolean isWfmUnlocked() { return getBoolean("wfm_unlocked", false); }
    public boolean isWinkButtonEnabled() { return getBoolean("wink_button_enabled", true); }
    public boolean isWinkEnabled() { return getBoolean("wink_enabled", true); }
    public boolean isWrappedAdsForceEnabled() { return getBoolean("wrapped_ads_force_enabled", false); }
    public boolean isWrappedListAdsEnabled() { return getBoolean("wrapped_list_ads_enabled", false); }
    public boolean isXpromoEnabled() { return getBoolean("xpromo_enabled", false); }
    public boolean isXpromoHeaderSticky() { return getBoolean("xpromo_header_sticky", false); }
    public boolean shouldDisableEditText() { return getBoolean("should_disable_edit_text", false); }
    public boolean showLocationToTeens() { return getBoolean("show_location_to_teens", false); }
    public boolean showLookingForToTeens() { return getBoolean("show_looking_for_to_teens", false); }
    public boolean showRichNotificationsForAll() { return getBoolean("show_rich_notifications_for_all", false); }
    public boolean showsAllSearchOptions() { return getBoolean("shows_all_search_options", true); }
    public boolean useAndroidIdAsAdId() { return getBoolean("use_android_id_as_ad_id", true); }
    public boolean useAppIconForNotifications() { return getBoolean("use_app_icon_for_notifications", false); }
    public boolean useHighPriorityNotifications() { return getBoolean("use_high_priority_notifications", false); }
    public boolean useNarrowChatMediaBar() { return getBoolean("use_narrow_chat_media_bar", false); }
    public boolean useNarrowFooterBarPadding() { return getBoolean("use_narrow_footer_bar_padding", false); }
    public boolean useNewPictureUpload() { return getBoolean("use_new_picture_upload", false); }
    public boolean useProfileHeaderInfo() { return getBoolean("use_profile_header_info", true); }

    // Numbers
    public int getAdCacheSize() { return getInt("ad_cache_size", 3); }
    /**
     * Each number reads through getInt, so a value outside the int range, a decimal such as "3.5",
     * or an empty string gives the default in its line.
     */
    public int getAdInitialCount() { return getInt("ad_initial_count", 3); }
    public int getAdInitialDelay() { return getInt("ad_initial_delay", 0); }
    public int getAdInterval() { return getInt("ad_interval", 5); }
    public int getAdRefreshIntervalSeconds() { return getInt("ad_refresh_interval_seconds", 30); }
    public int getAdSlotCount() { return getInt("ad_slot_count", 0); }
    public int getAdUnitIdLarge() { return getInt("ad_unit_id_large", 5); }
    public int getAdUnitIdSmall() { return getInt("ad_unit_id_small", 3); }
    public int getAdsPerPage() { return getInt("ads_per_page", 1); }
    public int getAnonymousSeconds() { return getInt("anonymous_seconds", 0); }
    public int getBackstageEarnPercentage() { return getInt("backstage_earn_percentage", 50); }
    public int getBackstageUnlockDuration() { return getInt("backstage_unlock_duration", 24); }
    public int getBannerCacheSize() { return getInt("banner_cache_size", 3); }
    /**
     * getBannerRefreshIntervalMillis and getBannerRefreshSeconds read separate names in different
     * units. The default 30000 ms matches the default 30 s, but the server can set either one
     * alone.
     */
    public int getBannerRefreshIntervalMillis() { return getInt("banner_refresh_interval_millis", 30000); }
    public int getBannerRefreshSeconds() { return getInt("banner_refresh_seconds", 30); }
    public int getBellChimeFrequency() { return getInt("bell_chime_frequency", 30); }
    public int getBuzzAdInterval() { return getInt("buzz_ad_interval", 0); }
    public int getBuzzAdPosition() { return getInt("buzz_ad_position", 3); }
    public int getBuzzAdStartPosition() { return getInt("buzz_ad_start_position", 3); }
    public int getBuzzAdsPosition() { return getInt("buzz_ads_position", 3); }
    public int getBuzzAdsStartPosition() { return getInt("buzz_ads_start_position", 3); }
    public int getBuzzAdsStyle() { return getInt("buzz_ads_style", 0); }
    public int getCarouselAdCount() { return getInt("carousel_ad_count", 3); }
    public int getCarouselAutoScrollSeconds() { return getInt("carousel_auto_scroll_seconds", 5); }
    public int getChatImageMaxSize() { return getInt("chat_image_max_size", 1024); }
    public int getChatJpegQuality() { return getInt("chat_jpeg_quality", 80); }
    /**
     * The default 86400 seconds is one day. getInterstitialIntervalSeconds uses the same default.
     */
    public int getDailyTakeoverIntervalSeconds() { return getInt("daily_takeover_interval_seconds", 86400); }
    public int getDarwinIntervalSeconds() { return getInt("darwin_interval_seconds", 300); }
    public int getDataMessageBatchIntervalSeconds() { return getInt("data_message_batch_interval_seconds", 60); }
    public int getDataMessageBatchSize() { return getInt("data_message_batch_size", 20); }
    /**
     * The default is 30000, read from "download_timeout" independently of the
     * isDownloadTimeoutEnabled switch.
     */
    public int getDownloadTimeout() { return getInt("download_timeout", 30000); }
    public int getDropChance() { return getInt("drop_chance", 0); }
    public int getFirstRateDialogCounter() { return getInt("first_rate_dialog_counter", 10); }
    public int getFixedPosition() { return getInt("fixed_position", 3); }
    public int getGalleryAdPlacement() { return getInt("gallery_ad_placement", 3); }
    public int getGalleryAdRefreshInterval() { return getInt("gallery_ad_refresh_interval", 5); }
    public int getImageCompressionQuality() { return getInt("image_compression_quality", 80); }
    public int getImageCompressionQualityChat() { return getInt("image_compression_quality_chat", 80); }
    public int getImageMaxSize() { return getInt("image_max_size", 1024); }
    /**
     * A zero default, like the other zero defaults here, is what callers get when the server sends
     * nothing.
     */
    public int getImageResizeSize() { return getInt("image_resize_size", 0); }
    public int getInterstitialIntervalSeconds() { return getInt("interstitial_interval_seconds", 86400); }
    public int getInviteFriendsPoints() { return getInt("invite_friends_points", 0); }
    public int getInvitePoints() { return getInt("invite_points", 0); }
    public int getItemOffset() { return getInt("item_offset", 0); }
    public int getJpegQuality() { return getInt("jpeg_quality", 80); }
    public int getMaxAudioDurationSeconds() { return getInt("max_audio_duration_seconds", 60); }
    public int getMaxContacts() { return getInt("max_contacts", 500); }
    public int getMaxImageSize() { return getInt("max_image_size", 1024); }
    public int getMaxInviteNagsPerInstall() { return getInt("max_invite_nags_per_install", 0); }
    public int getMaxProfilePictures() { return getInt("max_profile_pictures", 7); }
    public int getMaxPublicPictures() { return getInt("max_public_pictures", 7); }
    public int getMaxRecordingSeconds() { return getInt("max_recording_seconds", 60); }
    public int getMaxSelection() { return getInt("max_selection", 50); }
    public int getMeetMeRowSlot() { return getInt("meet_me_row_slot", 5); }
    public int getMeetPeopleAdFrequency() { return getInt("meet_people_ad_frequency", 0); }
    public int getMeetPeopleFirstAdPosition() { return getInt("meet_people_first_ad_position", 3); }
    public int getMinBackstagePrice() { return getInt("min_backstage_price", 1); }
    public int getMinOfferCount() { return getInt("min_offer_count", 1); }
    public int getMinPasswordLength() { return getInt("min_password_length", 6); }
    public int getMinVersionCode() { return getInt("min_version_code", 0); }
    public int getMrecCacheSize() { return getInt("mrec_cache_size", 2); }
    public int getNagPeriodSeconds() { return getInt("nag_period_seconds", 0); }
    public int getNativeAdFrequency() { return getInt("native_ad_frequency", 3); }
    public int getNativeAdItemOffset() { return getInt("native_ad_item_offset", 0); }
    public int getNativeAdStartPosition() { return getInt("native_ad_start_position", 3); }
    public int getNativeBannerSlots() { return getInt("native_banner_slots", 3); }
    public int getOfferRewardPoints() { return getInt("offer_reward_points", 0); }
    public int getOfferWallDisplayCount() { return getInt("offer_wall_display_count", 0); }
    public int getProfilePicNagInterval() { return getInt("profile_pic_nag_interval", 5); }
    public int getRateUsMinStarsForStore() { return getInt("rate_us_min_stars_for_store", 4); }
    public int getRepeatInterval() { return getInt("repeat_interval", 0); }
    public int getReprimingMaxShownCount() { return getInt("repriming_max_shown_count", 2); }
    public int getSponsorPayWeight() { return getInt("sponsor_pay_weight", 0); }
    public int getStartPosition() { return getInt("start_position", 3); }
    public int getTrialPayWeight() { return getInt("trial_pay_weight", 0); }
    public int getWatchToUnlockBackstageDuration() { return getInt("watch_to_unlock_backstage_duration", 24); }

    // Times in milliseconds or seconds, as named
    public long getAdRefreshDelay() { return getLong("ad_refresh_delay", 30000L); }
    /**
     * These read through getLong, which allows values past the int range. Unparsable text gives
     * the default in its line.
     */
    public long getAdReplaceIntervalMillis() { return getLong("ad_replace_interval_millis", 60000L); }
    /**
     * The default 300000 ms is five minutes.
     */
    public long getMessageCacheTimeout() { return getLong("message_cache_timeout", 300000L); }
    public long getMinAudioDuration() { return getLong("min_audio_duration", 1000L); }
    /**
     * The default 3600000 ms is one hour.
     */
    public long getPurchaseCheckInterval() { return getLong("purchase_check_interval", 3600000L); }
    public long getRateLimitMs() { return getLong("rate_limit_ms", 3000L); }
    /**
     * The default 86400 seconds is one day, and the interval below defaults to 604800 seconds,
     * seven days.
     */
    public long getReprimingInitialDelaySeconds() { return getLong("repriming_initial_delay_seconds", 86400L); }
    public long getReprimingIntervalSeconds() { return getLong("repriming_interval_seconds", 604800L); }
    public long getRequestTimeoutMs() { return getLong("request_timeout_ms", 30000L); }
    public long getTypingHintMs() { return getLong("typing_hint_ms", 5000L); }

    // Texts, ad unit ids and URLs
    public String getBuzzAdUnitId() { return getString("buzz_ad_unit_id", ""); }
    /**
     * Text getters return the stored text untrimmed. Only a missing name gives the default, so a
     * stored "" stays "".
     */
    public String getCacheAdUnitId() { return getString("cache_ad_unit_id", ""); }
    public String getCarouselAdParams() { return getString("carousel_ad_params", ""); }
    public String getCarrouselAdUnitId() { return getString("carrousel_ad_unit_id", ""); }
    /**
     * Unlike its neighbours this defaults to null, so callers must check for null rather than for
     * an empty string.
     */
    public String getChatAdPlacement() { return getString("chat_ad_placement", null); }
    public String getChatAdUnitId() { return getString("chat_ad_unit_id", ""); }
    public String getDeactivationUrl() { return getString("deactivation_url", ""); }
    public String getInterstitialAdUnitId() { return getString("interstitial_ad_unit_id", ""); }
    public String getInviteFriendsMessage() { return getString("invite_friends_message", ""); }
    public String getInviteTextTemplate() { return getString("invite_text_template", ""); }
    public String getInviteUrlTemplate() { return getString("invite_url_template", ""); }
    public String getKwicrKey() { return getString("kwicr_key", ""); }
    public String getListAdUnitId() { return getString("list_ad_unit_id", ""); }
    public String getMeetMeDownloadUrl() { return getString("meet_me_download_url", ""); }
    public String getMeetMeUrlTemplate() { return getString("meet_me_url_template", ""); }
    public String getMeetPeopleAdProviders() { return getString("meet_people_ad_providers", ""); }
    public String getMeetPeopleAdUnitId() { return getString("meet_people_ad_unit_id", ""); }
    public String getMrecAdKey() { return getString("mrec_ad_key", ""); }
    public String getMrecAdUnitId() { return getString("mrec_ad_unit_id", ""); }
    public String getNativeAdStyleName() { return getString("native_ad_style_name", ""); }
    public String getNativeAdUnitId() { return getString("native_ad_unit_id", ""); }
    public String getNewVersionMessage() { return getString("new_version_message", ""); }
    public String getProfileAdUnitId() { return getString("profile_ad_unit_id", ""); }
    public String getRejectionPolicy() { return getString("rejection_policy", ""); }
    /**
     * Both say-hi settings default to the text "off" when the server sends nothing.
     */
    public String getSayHiSettingFemale() { return getString("say_hi_setting_female", "off"); }
    public String getSayHiSettingMale() { return getString("say_hi_setting_male", "off"); }
    public String getSearchFilterMode() { return getString("search_filter_mode", ""); }
    /**
     * The default prefix is returned as written when "share_url_prefix" is missing.
     */
    public String getShareUrlPrefix() { return getString("share_url_prefix", "http://mainapp.example/"); }
    public String getTeenSearchDisabledText() { return getString("teen_search_disabled_text", ""); }
    public String getXpromoUrl() { return getString("xpromo_url", ""); }
    /**
     * Trims the text first, so " TRUE " gives true. The word forms ignore case, but the digits
     * must match exactly, so "01" falls through to the default.
     */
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

    /**
     * Parses through getLong, then keeps the result only if narrowing to int leaves it unchanged.
     * For example, "3000000000" parses as a long, but (int) wraps it to -1294967296, the
     * comparison fails and the default is returned.
     */
    private int getInt(String name, int defaultValue) {
        long value = getLong(name, defaultValue);
        return value == (int) value ? (int) value : defaultValue;
    }

    /**
     * Long.parseLong accepts a leading "+" or "-" but throws on "", "5.0", hex, or digits past the
     * long range. Each of those gives the default.
     */
    private long getLong(String name, long defaultValue) {
        String value = values.get(name);
        try {
            return value != null ? Long.parseLong(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the text as stored, spaces included, and does not parse or trim it.
     */
    private String getString(String name, String defaultValue) {
        String value = values.get(name);
        return value != null ? value : defaultValue;
    }

    /**
     * The text is trimmed and upper-cased with Locale.US, so the match does not change with the
     * device's language. Enum.valueOf throws IllegalArgumentException when no constant has that
     * exact name, and the catch turns that into the default. The null check comes first because
     * valueOf would throw on a null name.
     */
    private <E extends Enum<E>> E getEnum(Class<E> type, String name, E defaultValue) {
        String value = values.get(name);
        try {
            return value != null ? Enum.valueOf(type, value.trim().toUpperCase(Locale.US)) : defaultValue;
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }
}
