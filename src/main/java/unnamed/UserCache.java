package unnamed;

import com.belranix.android.connector.User;
import com.belranix.android.utils.caches.BaseMessagesCache;

import java.util.Collection;
import java.util.Hashtable;

/**
 * In-memory cache of users by ID. Unless overwriting is requested, adding a
 * user that is already cached updates the cached instance instead of
 * replacing it.
 */
public class UserCache {

	private static UserCache instance;
	private Hashtable<Long, User> usersById = new Hashtable<Long, User>();

	public static UserCache getInstance() {
		if (instance == null) {
			instance = new UserCache();
		}
		return instance;
	}

	/**
	 * Falls back to BaseMessagesCache without storing the result here.
	 */
	public User getUser(long id) {
		User u = usersById.get(id);
		if (u == null){
			u = BaseMessagesCache.getInstance().getUser(id, false);
		}
		return u;
	}
		
	/**
	 * An ID of 0 is ignored. Without overWrite, the new copy is merged into the cached one only
	 * when it has a full profile or the cached one lacks it. A partial profile therefore never
	 * replaces a full one.
	 */
	public void putUser(User u, boolean overWrite) {

		if (u != null && u.getId() != 0){

			if (overWrite || !usersById.containsKey(u.getId())) {
				usersById.put(u.getId(), u);
			} else {
				
				User existing = getUser(u.getId());
				if (existing != null && existing != u){
					if (u.isFullProfileLoaded() || !existing.isFullProfileLoaded()){
						existing.updateUser(u);
					}
				}
			}
		}
	}
	
	
	/**
	 * Live view of the table values, not a copy.
	 */
	public Collection<User> getAllUsers() {
		return usersById.values();
	}

	public void clear() {
		usersById.clear();
	}

}
