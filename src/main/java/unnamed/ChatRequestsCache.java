/*
 * Keeps one shared list of users who sent chat requests, ordered by the timestamp of each user's
 * last message with the newest first, along with a separate pending-request counter and the loaded
 * and exhausted paging flags. Requests arrive through addRequest or addRequests and leave through
 * removeRequestById or dismissRequest. dismissRequest also hands the request's last message to
 * BaseMessagesCache. Adds and removals refresh lastUpdated, and clear resets the list, counter,
 * timestamp and both flags to their starting values.
 */
package unnamed;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.utils.caches.BaseMessagesCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatRequestsCache implements PagedResults<User> {

	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static ChatRequestsCache instance;
	private final ArrayList<User> requests = new ArrayList<User>();
	private boolean loaded = false;
	private boolean exhausted = false;
	private long lastUpdated = 0;
	/**
	 * Raised by addRequest when newRequest is true or by incrementPendingCount, lowered by one for
	 * each removed request, and never pushed below zero by a removal.
	 */
	private int pendingCount;

	public static ChatRequestsCache getInstance() {
		if (instance == null) {
			instance = new ChatRequestsCache();
		}
		return instance;
	}

	public void addRequest(User user, boolean newRequest) {

		// Users without a last message are rejected because the sort key comes from it. A user
		// already in the list by equals is also skipped, so a duplicate neither reorders the list
		// nor raises the pending count.
		boolean success = user != null && user.getLastMessage() != null
				&& !requests.contains(user);

		if (success) {
			synchronized (requests) {
				requests.add(user);
				updateTimestamp();
				// Sorting after each add keeps the list newest first, so getLastMessageId finds
				// the oldest request at the end.
				Collections.sort(requests, new TimestampComparator());
				if (newRequest) {
					incrementPendingCount();
				}
			}
		}
	}

	/**
	 * Sorts by descending timestamp: a user whose last message has timestamp 200 sorts before one
	 * with 100, and equal timestamps compare as 0.
	 */
	public class TimestampComparator implements Comparator<User> {
		@Override
		public int compare(User object1, User object2) {
			return this.compareByTimestamp(object1, object2);
		}

		public int compareByTimestamp(User object1, User object2) {
			if ((object1.getLastMessage().getTimestamp()) < object2
					.getLastMessage().getTimestamp()) {
				return 1;
			} else if ((object1.getLastMessage().getTimestamp()) > object2
					.getLastMessage().getTimestamp()) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	public int getRequestCount() {
		DebugLog.logDebug("chatrequests", "requestsCacheSize = " + requests.size());
		return requests.size();
	}

	public int getPendingCount() {
		return pendingCount;
	}

	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	public void incrementPendingCount() {
		pendingCount++;
	}

	private void decrementPendingCount() {
		// Stops at zero: a count of 1 or less, including an already-zero count, ends at 0 instead
		// of going negative.
		if (pendingCount > 1){
			pendingCount--;
		}
		else {
			pendingCount = 0;
		}
	}

	@Override
	public void clear() {
		loaded = false;
		setPendingCount(0);
		requests.clear();
		lastUpdated = 0;
		exhausted = false;
	}

	public void addRequests(List<User> requests) {
		// Marks the cache loaded even for an empty list. Each user is added as an existing
		// request, so the pending count is not raised.
		loaded = true;
		for (User request : requests) {
			addRequest(request, false);
		}
	}

	/**
	 * Returns the last message ID of the final (oldest) request. It is 0 when the list is empty or
	 * that user has no last message.
	 */
	public long getLastMessageId() {
		synchronized (requests) {
			if (requests.size() > 0) {
				User user = requests.get(requests.size() - 1);
				if (user != null && user.getLastMessage() != null) {
					DebugLog.logDebug("chatrequests", "getUserIdForLastUser "
										+ user.getFirstName());
					return user.getLastMessage().getId();
				}
			}
		}
		return 0;
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	public List<User> copyOfRequests() {
		synchronized (requests) {
			// Copying under the lock gives callers a snapshot they can iterate while the cache
			// changes.
			return new ArrayList<User>(requests);
		}
	}

	public void removeRequestById(long userId) {
		synchronized (requests) {
			for (int i = 0; i < requests.size(); i++) {
				if (userId == requests.get(i).getId()) {
					requests.remove(i);
					// Only the first user with the ID is removed, and the pending count drops by
					// one for it.
					decrementPendingCount();
					updateTimestamp();
					break;
				}
			}
		}
	}

	private void updateTimestamp() {
		lastUpdated = System.currentTimeMillis();
	}

	@Override
	public boolean isEmpty() {
		return requests.isEmpty();
	}

	public boolean isExhausted() {
		return exhausted;
	}

	public void markExhausted() {
		exhausted = true;
	}
	
	/**
	 * Searches the cache for the specified user ID.
	 * 
	 * @param userId
	 *            User ID to search for.
	 * 
	 * @return If the specified user ID is found, the index of the cached
	 *         user corresponding to the specified user ID will be returned. If
	 *         the specified user ID is not found, -1 will be returned.
	 */
	@Override
	public int indexOf(long userId) {
		synchronized (requests) {
			for (int i = 0; i < requests.size(); i++) {
				if (userId == requests.get(i).getId()) {
					return i;
				}
			}
			return -1;
		}
	}

	public void dismissRequest(long userId, boolean cache) {
		// The user is looked up before removal so that its last message can still be forwarded
		// after the entry leaves the list.
		User request = findRequest(userId);
		removeRequestById(userId);

		if (request != null && request.getLastMessage() != null) {
			BaseMessagesCache.getInstance().addMessage(request.getLastMessage(), cache, Message.ADDED_FROM_REQUESTS);
		}

		// Runs even when no request matched the ID.
		BaseMessagesCache.getInstance().updateTimestamp();

	}

	private User findRequest(long userId) {
		synchronized (requests) {
			for (int i = 0; i < requests.size(); i++) {
				User u = requests.get(i);
				if (u.getId() == userId) {
					return u;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the last modification time.
	 */
	@Override
	public long getLastUpdated() {
		return lastUpdated;
	}

	@Override
	public List<User> getItems() {
		return copyOfRequests();
	}

	public boolean containsRequest(long userId) {
		int i = indexOf(userId);
		if (i > -1) {
			return true;
		} else {
			return false;
		}
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean hasRequest(User user) {
		return requests.contains(user);
	}
}
