/*
 * Receives a profile that MessageSender loaded; the value may be null.
 */
package unnamed;

import com.belranix.android.connector.User;

public interface UserCallback {
    void onUserLoaded(User user);
}
