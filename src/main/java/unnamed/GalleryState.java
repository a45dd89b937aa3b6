/*
 * Holds the loaded local and recent picture lists in one lazily created shared instance, with
 * flags telling whether each list has been loaded. Local pictures are always replaced wholesale,
 * while recent pictures are either replaced or merged in at the front.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class GalleryState {

    private static GalleryState instance;

    public static GalleryState getInstance() {
        if (instance == null) {
            instance = new GalleryState();
        }

        return instance;
    }

    private boolean recentLoaded = false;
    private boolean localLoaded = false;

    private final List<LocalPicture> localPictures = new ArrayList<LocalPicture>();
    private final List<RecentPicture> recentPictures = new ArrayList<RecentPicture>();

    public List<LocalPicture> getLocalPictures() {
        return localPictures;
    }

    public List<RecentPicture> getRecentPictures() {
        return recentPictures;
    }

    public void setLocalPictures(List<LocalPicture> pictures) {
        localPictures.clear();
        localPictures.addAll(pictures);
        localLoaded = true;
    }

    public void setRecentPictures(List<RecentPicture> pictures, boolean clear) {
        // An empty current list is treated like a clear, so the first load keeps the incoming
        // order.
        if (clear || recentPictures.isEmpty()) {
            recentPictures.clear();
            recentPictures.addAll(pictures);
        } else {
            // Walks backward while inserting at index 0, so new items keep their relative order
            // ahead of the old ones; e.g. existing [C] and incoming [A,B,C] give [A,B,C].
            // RecentPicture.equals decides what is a duplicate.
            for (int i = pictures.size() - 1; i >= 0; --i) {
                RecentPicture pic = pictures.get(i);
                if (!recentPictures.contains(pic)) {
                    recentPictures.add(0, pic);
                }
            }
        }
        recentLoaded = true;
    }

    public void clearRecent() {
        recentPictures.clear();
        recentLoaded = false;
    }

    public boolean isLocalLoaded() {
        return localLoaded;
    }

    public boolean isRecentLoaded() {
        return recentLoaded;
    }

    /**
     * Marks recent pictures as stale but keeps the list, unlike clearRecent.
     */
    public void resetRecentLoaded() {
        recentLoaded = false;
    }
}
