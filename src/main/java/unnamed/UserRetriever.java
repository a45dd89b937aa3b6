/*
 * Loads a user synchronously for the calling thread while sharing one background download per user
 * id. loadUser returns straight from UserCache when a full profile is cached. Otherwise the first
 * caller for an id starts a UserDownloadTask, and every caller, the first included, registers its
 * own lock object in userObservers and waits on it. The task stores the fetched user in UserCache;
 * onPostExecute then removes the id's observer list and notifies each lock, after which the
 * waiters read the cache.
 */
package unnamed;

import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.utils.AsyncTask;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class to efficiently download users in background
 */
public class UserRetriever {
   
    private static UserRetriever instance;
    // maps user ids to a list of objects that are waiting on this id. 
    // threads that handle this id are waiting on them  
    private HashMap<Long, LinkedList<Object>> userObservers = new HashMap<Long, LinkedList<Object>>();
    
    public static synchronized UserRetriever getInstance() {
        if (instance == null)
            instance = new UserRetriever();
        return instance;
    }

    public User loadUser(long id, boolean isFullProfileRequested) {
        log("download: " + id);
        User user = UserCache.getInstance().getUser(id);
        // A cached user without a full profile still triggers a download.
        if (user != null && user.isFullProfileLoaded()) {
            DebugLog.logVerbose("skoutuserretriever", "user already in cache: " + id);
            return UserCache.getInstance().getUser(id);
        }

        // this object is used to pause the thread calling this method
        Object threadBlocker = new Object();
        int threadnumber = 0;
        // go inside sync block so that if two thread work with the same user id, only one of them starts downloading
        synchronized (this) {
            // A key in the map marks a download in progress. A caller arriving during one joins
            // it, and that caller's isFullProfileRequested value is not used.
            if (!isDownloading(id)) {
                log("user not downloaded, starting download: " + id);
                new UserDownloadTask(id, isFullProfileRequested).execute();
            } else {
                log("user already being downloaded, will just add observer... " + id);
            }
            log("adding observer for user: " + id);
            addObserver(id, threadBlocker);
            threadnumber = userObservers.get(id).size();
        }
        
        // Holding threadBlocker from the check until wait() closes the gap. onPostExecute removes
        // the id before notifying and must take this same monitor to notify, so either the check
        // already sees the download finished or the notify arrives after wait has released the
        // monitor.
        synchronized (threadBlocker) {
            try {
                boolean finished = false;
                synchronized (UserRetriever.this) {
                    finished = !isDownloading(id);
                }
                if (!finished) {
                    log("thread " + threadnumber + " waiting");
                    threadBlocker.wait();
                }
            } catch (InterruptedException e) {
                // fall through and return whatever is in the cache
            }
        }
        
        log("thread " + threadnumber + " waiting is over");
        
        // Null if the download returned no user and nothing was cached for the id.
        return UserCache.getInstance().getUser(id);
    }

    private void log(String string) {
    // logging is disabled
    }

    private boolean isDownloading(long id) {
        return userObservers.containsKey(id);
    }

    private void addObserver(long id, Object threadBlocker) {
        synchronized (UserRetriever.this) {
            // Creates the list on first use; the nested lock on this is reentrant, so calling this
            // from loadUser's synchronized block does not block.
            if (userObservers.get(id) == null) {
                userObservers.put(id, new LinkedList<Object>());
            }
            userObservers.get(id).add(threadBlocker);
        }
    }

    private void notifyObservers(List<Object> observers) {
        for (Object observer : observers) {
            synchronized (observer) {
                observer.notify();
            }
        }
    }

    private List<Object> removeObservers(long id) {
        return userObservers.remove(id);
    }

    class UserDownloadTask extends AsyncTask<Void, Void, User> {
        protected long userId = -1;
        boolean fullProfile;

        public UserDownloadTask(long userId, boolean fullProfile) {
            this.userId = userId;
            this.fullProfile = fullProfile;
        }

        @Override
        protected User doInBackground(Void... arg0) {
            User user = null;
            log("downloading: " + userId);
            user = ProfileApi.fetchUser(userId, fullProfile);
            if (user != null) {
                if(PremiumUtils.isVipSubscribed()) {
                    List<Picture> bsPictures = user.getBackstagePictures();
                    int currBsSize = bsPictures != null ? bsPictures.size() : 0;
                    // For VIP subscribers, a user who reports backstage pictures but arrives with
                    // none gets the full list fetched separately; an empty or null result leaves
                    // the user unchanged.
                    if(currBsSize == 0 && user.getBackstageCount() > 0 ) {
                        List<Picture> loadedPics = ProfileApi.getAllBackstagePictures(userId);
                        if(loadedPics != null && loadedPics.size() > 0) {
                            user.setBackstagePictures(loadedPics);
                        }
                    }
                }
                UserCache.getInstance().putUser(user, true);
            }

            return user;
        }

        @Override
        protected void onPostExecute(User result) {
            super.onPostExecute(result);
            List<Object> observers = null;
            synchronized (UserRetriever.this) {
                 // Removing the list under the retriever lock, before notifying, is what makes
                 // waiters that check afterwards see the download as finished.
                 observers = removeObservers(userId);
            }
            if (observers != null) {
                log("notifying observers: " + userId);
                notifyObservers(observers);
            }
        }
    }
}
