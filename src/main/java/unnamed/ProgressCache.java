package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress shown between screens, reset with the rest of the session data in
 * AppController.cleanData.
 */
public class ProgressCache {

    private static final Map<String, Integer> progress = new HashMap<String, Integer>();

    public static synchronized void reset() {
        progress.clear();
    }

    public static void resetAll() {
        reset();
    }
}
