/*
 * Fetches a batch of potential matches off the UI thread, adds them to the shared UserListCache
 * and hands the batch to a listener on completion. The arguments are the location id and then the
 * count. An empty batch marks the cache exhausted. A null result, from being offline or from the
 * call returning null, reaches the listener as an empty list.
 */
package unnamed;

import com.belranix.android.connector.User;
import com.belranix.android.utils.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class PotentialMatchesTask extends AsyncTask<Long, Void, List<User>> {

    private PotentialMatchesTask.Listener listener;
    private boolean resetQueue = false;

    public PotentialMatchesTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Runs before the background work, so a reset empties the cache before new users arrive.
        if (resetQueue) {
            UserListCache.getInstance().clear();
        }
    }

    @Override
    protected List<User> doInBackground(Long... params) {
        long locationId = params[0];
        // The count arrives as a Long and is narrowed to int.
        int count = params[1].intValue();

        DebugLog.logVerbose(InterestedFragment.TAG, "task doInBackground: " + locationId + " " + count);

        List<User> l = null;

        // When offline, null is returned. onPostExecute then hands the listener an empty list
        // without marking the cache exhausted.
        if (NetworkHelper.isConnected()) {
            l = InterestedRestCalls.getInterestedUsers(count);
            if (l != null) {
                UserListCache.getInstance().addUsers(new ArrayList<>(l));
            }
        }

        return l;
    }

    @Override
    protected void onPostExecute(List<User> l) {
        if (l != null) {
            UserListCache.getInstance().addUsers(l);
            if (l.isEmpty()) {
                UserListCache.getInstance().markExhausted();
            }

            // The listener is optional; without one the callback is skipped.
            if (listener != null) {
                listener.onMatchesReceived(l);
            }
        } else if (listener != null) {
            listener.onMatchesReceived(new ArrayList<User>());
        }
    }

    public interface Listener {
        /**
         * A list of potential matches has been received
         */
        void onMatchesReceived(List<User> l);
    }
}
