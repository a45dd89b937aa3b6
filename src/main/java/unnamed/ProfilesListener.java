package unnamed;

import java.util.HashMap;

public interface ProfilesListener {
    
    /**
     * Receives loaded profiles keyed by Long, with a timestamp for the load.
     */
    void onProfilesLoaded(HashMap<Long, ChatEntry> profiles, long timestamp);
    
}
