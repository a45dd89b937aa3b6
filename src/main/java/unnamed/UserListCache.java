/*
 * Holds one shared list of users in insertion order, with loaded and exhausted flags and a
 * last-modified time for paging, plus a separate set of blocked user IDs. Users enter through
 * addUser or addUsers and are read by index, by ID or as a copied list. They leave through
 * removeUser, which also unblocks that ID. clear resets the list, flags and timestamp but keeps
 * the blocked IDs.
 */
package unnamed;

import com.belranix.android.connector.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Cache containing a list of Users.
 */
public class UserListCache implements PagedResults<User> {
	
	private static UserListCache instance;
	private final ArrayList<User> users = new ArrayList<User>();
	private boolean loaded = false;
	private boolean exhausted = false;
	private long lastUpdated = 0;
    /**
     * Blocking an ID does not remove the user from the list; only removeUser takes an ID back out
     * of this set.
     */
    private final TreeSet<Long> blockedIds = new TreeSet<Long>();

    long[] defaultUserIds = {      80368188,
                                   53140822,
                                   51337298,
                                   86694748,
                                   51337298,
                                   68516477,
                                   86694748
                            };

    String[] defaultImageUrls = { "http://images.example/ebfc05d872e2467b9a438314228db570_314159",
                                  "http://images.example/06d3fe35695ca774383e26ab66dcc81c",
                                  "http://images.example/b92dfb2343994c41ae24aa56914b229b_20141026",
                                  "http://images.example/16c5efbce3054e8cb00221f6f43c227b_20141026" };

	public static UserListCache getInstance() {
		if (instance == null) {
			instance = new UserListCache();
		}
		return instance;
	}
	
	public void addUser(User user) {
		// Null users and users already present by equals are ignored, so the list never holds null
		// or duplicates.
		if (user != null && !users.contains(user)) {
			synchronized (users) {
				users.add(user);
				updateTimestamp();
			}
		}
	}

    @Override
    public void clear() {
        loaded = false;
		users.clear();
		lastUpdated = 0;
		exhausted = false;
	}
	
	public void addUsers(List<User> users) {
		// Sets loaded even for an empty input list, so isLoaded reports true after an empty page.
		loaded = true;
		for (User user : users) {
			addUser(user);
		}
	}
	
	@Override
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Returns a new list so callers can iterate it while the cache changes.
	 */
	public List<User> copyOfUsers() {
		return new ArrayList<User>(users);
	}
	
	private void updateTimestamp() {
		lastUpdated = System.currentTimeMillis();
	}
	
	@Override
	public boolean isEmpty() {
		return users.isEmpty();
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
     * @return If the specified user ID is found, the index of the cached user
     *         corresponding to the specified user ID will be returned. If the
     *         specified user ID is not found, -1 will be returned.
     */
	@Override
	public int indexOf(long userId) {
		synchronized (users) {
			for (int i=0; i<users.size(); i++) {
				if (userId == users.get(i).getId()) {
					return i;
				}
			}
			return -1;
		}
	}
	
    public User getUser(int index) {
        synchronized (users) {
            // Gives null instead of throwing for an index outside 0 to size minus one; with three
            // users, index 3 or -1 returns null.
            if (users.size() <= index || index < 0) {
                return null;
            }
            return users.get(index);
        }
    }
	
	/**
	 * Returns the last modification time in milliseconds. It is 0 after clear.
	 */
	@Override
	public long getLastUpdated() {
		return lastUpdated;
	}
	
	@Override
	public List<User> getItems() {
		return copyOfUsers();
	}
	
	public int size() {
		return users.size();
	}

	public void blockUser(long blockedUserId) {
		blockedIds.add(blockedUserId);
	}	
	
	public void removeUser(long userId) {
        // The ID is unblocked even when no cached user has it.
        blockedIds.remove(userId);
        Iterator<User> iterator = users.iterator();
        User u = null;
        while (iterator.hasNext()) {
            User curr = iterator.next();
            if (curr.getId() == userId) {
                u = curr;
                break;
            }
        }
        // When nothing matched, u is null and remove(null) changes nothing, because addUser never
        // stores null.
        users.remove(u);
    }

    public boolean isBlocked(long userId) {
        return blockedIds.contains(userId);
    }
}
