/*
 * Keeps the app's notifications in a static map keyed by notification ID, plus a separate list of
 * recent notifications and the ready, needsRefresh and new-notification-count flags. Incoming
 * batches go through addNotifications. For each notification, it first removes the cached entry
 * the new one replaces, matched through the old ID, and then stores the new one.
 * getSortedNotifications returns the cached notifications newest first. A picture-approved
 * notification also marks the matching media item in NewsCache as approved, and reset empties both
 * collections and restores the flags.
 */
package unnamed;

import com.belranix.android.connector.News;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.base.BaseResultArrayList;
import com.belranix.android.connector.notifications.base.NotificationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class NotificationCache {

	/**
	 * Holds at most one notification per ID, because put replaces any entry with the same key.
	 */
	private static TreeMap<Long, AppNotification> notificationsById = new TreeMap<Long, AppNotification>();
	/**
	 * Kept apart from the map: addRecent keeps its IDs unique, and reset clears it through
	 * clearRecent.
	 */
	private static List<AppNotification> notificationList = new ArrayList<AppNotification>();
	private static boolean ready = true;
	private static int newNotificationCount = 0;
	/**
	 * Sorts by date-time descending, so a notification at time 500 comes before one at 300.
	 */
	private static Comparator<AppNotification> timeComparator = new Comparator<AppNotification> () {
			@Override
			public int compare(AppNotification object1, AppNotification object2) {
				return this.compareByDateTime(object1, object2);
			}
	
			public int compareByDateTime(AppNotification object1, AppNotification object2) {
				if (object1.getDateTime() > object2.getDateTime()) {
					return -1;
				} else if (object1.getDateTime() < object2.getDateTime()) {
					return 1;
				} else {
					return 0;
				}
			}
		};
		
	private static Comparator<AppNotification> keyComparator = new Comparator<AppNotification> () {
		@Override
		public int compare(AppNotification object1, AppNotification object2) {
			return this.compareByNotificationId(object1, object2);
		}

		public int compareByNotificationId(AppNotification object1, AppNotification object2) {
			if (object1.getNotificationId() > object2.getNotificationId()) {
				return -1;
			} else if (object1.getNotificationId() < object2.getNotificationId()) {
				return 1;
			} else {
				return 0;
			}
		}
	};
	
	// Compares the old ID of the first notification with the ID of the second.
	private static Comparator<AppNotification> orderComparator = new Comparator<AppNotification> () {
		@Override
		public int compare(AppNotification object1, AppNotification object2) {
			return this.compareByOldId(object1, object2);
		}

		// Returns 0 exactly when the first argument's old ID equals the second's current ID;
		// removeMatching uses this to find the cached entry that a new notification supersedes.
		// Swapping the arguments compares different fields, so argument order matters.
		public int compareByOldId(AppNotification object1, AppNotification object2) {
			if (object1.getOldId() > object2.getNotificationId()) {
				return -1;
			} else if (object1.getOldId() < object2.getNotificationId()) {
				return 1;
			} else {
				return 0;
			}
		}
	};
	
	
	private static boolean needsRefresh = true;

	public static void setNewNotificationCount(int newNotificationCount) {
		NotificationCache.newNotificationCount = newNotificationCount;
	}

	public static int getNewNotificationCount() {
		return newNotificationCount;
	}

	public static boolean isNeedsRefresh() {
		return needsRefresh;
	}

	public static void setNeedsRefresh(boolean needsRefresh) {
		NotificationCache.needsRefresh = needsRefresh;
	}

	public static Comparator<AppNotification> getTimeComparator() {
		return timeComparator;
	}
	
	public static Comparator<AppNotification> getKeyComparator() {
		return keyComparator;
	}

	public static Comparator<AppNotification> getOrderComparator() {
		return orderComparator;
	}
	
	public static void setReady(boolean ready) {
		NotificationCache.ready = ready;
	}

	public static boolean isReady() {
		return ready;
	}

	public static BaseResultArrayList<AppNotification> getSortedNotifications() {

		BaseResultArrayList<AppNotification> results = null;
		synchronized (notificationsById) {
			// The values are copied under the lock and sorted outside it; the result is in
			// newest-first time order, not in the map's ID order.
			results = new BaseResultArrayList<AppNotification>(notificationsById.values());
		}
		Collections.sort(results, getTimeComparator());
		return results;
	}

	public static int count() {
		return notificationsById.size();
	}

    private static boolean matchesApprovedPicture(News news, AppNotification notification) {
        // Only BUZZ_MEDIA news with a picture can match. Both URLs must be non-empty and equal,
        // and a match sets the news item's approved flag as a side effect.
        if (news.getBuzzType().equals("BUZZ_MEDIA")) {
            Picture p = news.getPicture();
            if (p != null) {
                String picUrl = p.getUrl();

                FeedItem item = notification.getEvent();
                if (item != null && !StringUtils.isEmpty(item.getPictureUrl()) && !StringUtils.isEmpty(picUrl) && item.getPictureUrl().equals(picUrl)) {
                    news.setApproved(true);
                    return true;
                }
            }
        }
        return false;
    }
	
	public static void addNotification(AppNotification notification) {
		if (notification != null) {
			synchronized (notificationsById) {
				notificationsById.put(notification.getNotificationId(),	notification);
			}

            // The notification is already stored at this point, so approval matching never
            // prevents caching.
            if (notification.getType() == NotificationType.PictureApproved) {
                List<News> news = NewsCache.getUngroupedNews();
                for (News gNews : news) {
                    // Returning here stops at the first matching ungrouped item and skips the
                    // group search.
                    if (matchesApprovedPicture(gNews, notification)) { return; }
                }

                // Only searched when no ungrouped news matched
                FeedItem item = notification.getEvent();
                if (item != null) {
                    // The group searched is the one keyed by the event's user ID.
                    news = NewsCache.getNewsByGroup(item.getUserId());
                    for (News gNews : news) {
                        if (matchesApprovedPicture(gNews, notification)) { break; }
                    }
                }
            }

        }
	}

	public static void addNotifications(Collection<AppNotification> notifications) {
		if (notifications != null) {

			for (AppNotification notification : notifications) {
				// A fresh sorted snapshot is taken for each notification, so removals made for
				// earlier items in the batch are already reflected. Example: with ID 10 cached, an
				// incoming notification with old ID 10 and ID 11 removes 10 and then stores 11.
				removeMatching(notification, getSortedNotifications());
				addNotification(notification);
			}
			// ready is cleared after any non-null batch, even an empty one.
			NotificationCache.setReady(false);
		}
	}

	public static AppNotification removeMatching(AppNotification newNot,
			Collection<AppNotification> notifications) {

		for (AppNotification match : notifications) {
			if (getOrderComparator().compare(newNot, match) == 0) {
				removeNotification(match);
				break;
			}
		}

		return newNot;
	}

	public static void removeNotification(AppNotification notification) {
		synchronized (notificationsById) {
			if (notification != null && notificationsById.containsKey(notification.getNotificationId())) {
				notificationsById.remove(notification.getNotificationId());
			}
		}
	}

	/**
	 * needsRefresh is always set. Only a forced reset also zeroes the unread count.
	 */
	public static void reset(boolean force) {
		synchronized (notificationsById) {
			NotificationCache.notificationsById.clear();
		}
		NotificationCache.clearRecent();
		NotificationCache.ready = true;
		if (force) {
			setNewNotificationCount(0);
		}
		NotificationCache.needsRefresh = true;
	}


	public static BaseResultArrayList<AppNotification> filterExisting(
			BaseResultArrayList<AppNotification> results, boolean replaceExisting) {

		if (results != null) {
			// Walking from the end means a removal does not shift the positions still to be
			// visited.
			for (int i = results.size() - 1; i >= 0; i--) {
				AppNotification notification = results.get(i);
				synchronized (notificationsById) {
					// A known ID is either replaced in the cache or dropped from the results. An
					// unknown ID is cached and kept, so with replaceExisting false the returned
					// list holds only notifications the cache had not seen.
					if (notificationsById.containsKey(notification.getNotificationId())) {
						if (replaceExisting) {
							notificationsById.put(notification.getNotificationId(),
									notification);
						} else {
							results.remove(notification);
						}
					} else {
						notificationsById.put(notification.getNotificationId(),
								notification);
					}
				}

			}
		} else {
			// A null input yields an empty list instead of null.
			results = new BaseResultArrayList<AppNotification>();
		}
		return results;
	}

	public static void clearRecent() {
		notificationList.clear();
	}

	public static BaseResultArrayList<AppNotification> getRecent() {
		BaseResultArrayList<AppNotification> result = new BaseResultArrayList<AppNotification>();
		result.addAll(notificationList);
		return result;
	}

	public static boolean addRecent(AppNotification notification) {
		// Uniqueness is by notification ID: an ID that is already present returns false without
		// adding anything.
		for (AppNotification test : notificationList) {
			if (test.getNotificationId() == notification.getNotificationId()) {
				return false;
			}
		}
		notificationList.add(notification);
		return true;
	}

    public static boolean containsRecent(AppNotification notification) {
        for (AppNotification test : notificationList) {
            if (test.getNotificationId() == notification.getNotificationId()) {
                return true;
            }
        }
        return false;
    }
	
}
