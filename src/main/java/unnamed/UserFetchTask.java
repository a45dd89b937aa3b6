package unnamed;

import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.connector.User;
import com.belranix.android.utils.AsyncTask;

import java.util.List;

/**
 * Loads the next page of the meet-people search off the main thread and hands it to the feed; a
 * pull-to-refresh fetch also stops the refresh spinner.
 */
public class UserFetchTask extends AsyncTask<Void, Void, List<User>> {
    private final MeetPeopleActivityFeature feed;
    private final boolean refresh;

    public UserFetchTask(MeetPeopleActivityFeature feed, boolean refresh) {
        this.feed = feed;
        this.refresh = refresh;
    }

    public void executeTask(Void... params) {
        execute(params);
    }

    public void cancelTask(boolean mayInterruptIfRunning) {
        cancel(mayInterruptIfRunning);
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    @Override
    protected void onPreExecute() {
        feed.setLoading(true);
    }

    @Override
    protected List<User> doInBackground(Void... params) {
        return feed.getUsers();
    }

    @Override
    protected void onPostExecute(List<User> users) {
        if (refresh) {
            feed.refreshLayout.setRefreshing(false);
        }
        feed.setLoading(false);
        feed.setUsers(users);
    }
}
