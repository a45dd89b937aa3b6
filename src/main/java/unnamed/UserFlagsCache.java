package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the users the current user has hidden; a wink or a favorite unhides the user.
 */
public class UserFlagsCache {
    private static final UserFlagsCache instance = new UserFlagsCache();

    private final Set<Long> hidden = new HashSet<Long>();

    public static UserFlagsCache getInstance() {
        return instance;
    }

    public synchronized void setHidden(long userId, boolean isHidden) {
        if (isHidden) {
            hidden.add(userId);
        } else {
            hidden.remove(userId);
        }
    }
}
