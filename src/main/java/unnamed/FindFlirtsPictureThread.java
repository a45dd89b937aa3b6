package unnamed;

import android.content.Intent;

import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.connector.User;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Takes indices from the feature's load queue and downloads each user's picture. Once the
 * queue is empty it waits on the load lock. Queue access is guarded by the load lock's monitor.
 */
public class FindFlirtsPictureThread extends Thread {

    private TaskSource feature;
    public boolean stopped = false;
    public FindFlirtsPictureThread(TaskSource feature) {
        super("Download find flirst pictures thread");
        this.feature = feature;
    }


    private void refreshOnUiThread() throws InterruptedException {

        // feature must be a MeetPeopleActivityFeature for these casts. If the host is finishing,
        // the loader thread is stopped instead of refreshing.
        if (!((MeetPeopleActivityFeature) feature).getHostActivity().isFinishing()){
            ((MeetPeopleActivityFeature) feature).getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TaskSource feature1 = feature;
                    if (feature1 != null) {
                        if (feature1.getGridAdapter() != null) {
                            feature1.getGridAdapter().rebindViews();
                        }
                    }
                }
            });
        }
        else {
            ((MeetPeopleActivityFeature) feature).stopLoaderThread();

        }

        // Joining the current thread cannot finish early, so this only pauses for 10 ms.
        currentThread().join(10);

    }

    @Override
    public void run() {
        try {
            while (!stopped) {

                if (!stopped) {
                    // The inner loop drains the queue, taking the head index under the load
                    // lock each pass.
                    boolean empty = feature.getLoadQueue().isEmpty();

                    while (!empty) {
                        int start = -1;

                        DebugLog.logVerbose("chatappfindflirts", "starting to download images in thread: " + feature.getLoadQueue().size());

                        synchronized (feature.getLoadLock()) {
                            if (!feature.getLoadQueue().isEmpty() && feature.getLoadQueue() != null) {
                                start = feature.getLoadQueue().get(0);
                                feature.getLoadQueue().remove(0);
                                feature.getLoadQueue().isEmpty();
                            }

                            empty = feature.getLoadQueue().isEmpty();
                        }

                        // start stays -1 if the queue was emptied between the outer check and
                        // taking the lock.
                        if (start >= 0) {
                            downloadPicture(start);
                        }
                    }


                    synchronized (feature.getLoadLock()) {
                        // stopped and the queue are read under the lock before waiting, so a stop or
                        // a new picture notified before the wait is not missed.
                        if (!stopped && feature.getLoadQueue().isEmpty()) {
                            feature.getLoadLock().wait();
                        }

                    }
                }
                else {
                    DebugLog.logVerbose("chatappfindflirts", "stopping download picture thread");
                    break;
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finally {
            // downloadPicture returns at once after this, since it checks for a null feature.
            feature = null;
        }
    }


    /**
     * index is a position in feature.getUserIds(). Out-of-range indices and users that cannot be
     * looked up are ignored.
     */
    public void downloadPicture(final int index) throws InterruptedException {

        final ImageCache cache = ImageCache.getInstance();

        if (feature == null) return;
        if (index >= feature.getUserIds().size() || index < 0) return;

        final User user;
        try {
             user = UserCache.getInstance().getUser(feature.getUserIds().get(index));
        }
        catch (IndexOutOfBoundsException e) {
            DebugLog.logError("chatapp", e.getMessage(), e);
            return;
        }
        catch (NullPointerException e) {
            DebugLog.logError("chatapp", e.getMessage(), e);
            return;
        }

        // check if user at the index exists, and his picture is not there and not in the queue already
        if (user != null && !ImageUtils.isThumbnailCached(user)) {

            // The picture can be loaded without the network, so only the UI is refreshed.
            if (ImageUtils.loadUserPicture(user, false) != null) {
                refreshOnUiThread();
            }
            else {

                String pictureUrl = user.getPictureUrl();
                final boolean wifi = NetworkHelper.isWifiReachable();
                final String largeSuffix = PhotoUtils.getLargeThumbSuffix(wifi);
                final String mediumSuffix = PhotoUtils.getMediumThumbSuffix(wifi);
                final String largeURL = pictureUrl + largeSuffix;
                final String mediumURL = pictureUrl + mediumSuffix;

                // Skips default pictures and users whose large or medium thumbnail is already
                // cached.
                if (PhotoUtils.getDefaultImageId(pictureUrl, "_tn248.jpg") == null
                        && !cache.isCached(largeURL)
                        && !cache.isCached(mediumURL)) {

                    final Integer boxedIndex = Integer.valueOf(index);
                    synchronized (feature.getLoadLock()) {
                        // The index is marked before the task is queued. The task downloads only
                        // if it can still remove the mark, so removing the index from the pending
                        // downloads elsewhere cancels the pending download.
                        feature.getPendingDownloads().add(boxedIndex);
                    }

                    //add job to the executor
                    final Object lock = feature.getLoadLock();
                    final List pending = feature.getPendingDownloads();
                    final Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            boolean stillPending = false;

                            synchronized (lock) {
                                if (pending.contains(boxedIndex)) {
                                    stillPending = true;
                                    pending.remove(boxedIndex);
                                }
                            }

                            if (stillPending) {
                                // The large size is tried first, and medium only if that preload
                                // fails. The broadcast is sent after either attempt, whatever the
                                // result.
                                if (!cache.preload(largeURL)) {
                                    cache.preload(mediumURL);
                                }

                                //notify the listeners when done
                                AppController.getApp().sendBroadcast(new Intent("com.belranix.android.PICTURE_DOWNLOADED"));

                            }
                        }
                    };

                    try {
                        feature.getExecutor().execute(task);
                    } catch (RejectedExecutionException e) {
                        // the feature was destroyed while this picture was being prepared
                    }
                }

            }
        }
    }
}
