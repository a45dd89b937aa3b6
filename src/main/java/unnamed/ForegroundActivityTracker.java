package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Knows the activity that registered itself on resume and has not unregistered on pause.
 */
public class ForegroundActivityTracker {

    private static ForegroundActivityTracker instance;

    private WeakReference<Activity> foreground;

    public static ForegroundActivityTracker getInstance() {
        if (instance == null) {
            instance = new ForegroundActivityTracker();
        }
        return instance;
    }

    public void register(Activity activity) {
        foreground = new WeakReference<Activity>(activity);
    }

    /**
     * Only the activity registered last can unregister.
     */
    public void unregister(Activity activity) {
        if (foreground != null && foreground.get() == activity) {
            foreground = null;
        }
    }
}
