package unnamed;

import com.belranix.android.connector.User;

/**
 * Told when a user has been blocked.
 */
public interface UserBlockListener {

	void onUserBlocked(User user);
}
