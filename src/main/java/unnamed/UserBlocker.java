package unnamed;

import com.belranix.android.connector.User;

public class UserBlocker {

	/**
	 * Flags the cached user first, then purges the user from the message and chat request caches,
	 * and finally calls CacheReset.reset().
	 */
	public static void blockUser(long userId) {
		
		//mark user as blocked in cache (if he's in there)
		User cachedUser = UserCache.getInstance().getUser(userId);
		
		if (cachedUser != null) {
			cachedUser.setBlocked(true);
		}
		
		//force flirts to be reloaded next time
		AppController.setShouldReloadFlirts(true);
		
		//delete user from messages cache (if he's in there)
		MessagesCache.getInstance().removeUser(userId);
		
		ChatRequestsCache chatReqCache = ChatRequestsCache.getInstance();
		
		//remove user from chat requests cache
		chatReqCache.removeRequestById(userId);
		
		//reset cache
		CacheReset.reset();
	}
}
