package unnamed;

import java.util.HashMap;

public interface ProfilesListener {
    
    /**
     * Receives the users typing right now, keyed by user id, with the longest time in ms that any
     * of their entries stays cached.
     */
    void onUserTypingChanged(HashMap<Long, ChatEntry> typingEntries, long remainingCacheTime);
    
}
