package com.belranix.android.connector.notifications.base;

/**
 * Whether a notification's content is shown: behind a paid feature and not unlocked, unlocked,
 * or free for everyone.
 */
public enum NotificationInfoStatus {
    Locked, Unlocked, Free
}
