/*
 * Refreshes the user list of a UserSearchView, which it reaches through the host's callback field
 * and casts on each use. onPreExecute sets the view's loading state to isRefreshing.
 * doInBackground reads the users from the view, and onPostExecute hands them back through
 * onUsersLoaded. Cancelling a refresh shows the empty state.
 */
package unnamed;

import com.belranix.android.connector.User;

import java.util.List;

public class UserListRefreshTask extends ActivityTaskHost {

    private boolean isRefreshing = false;

    public UserListRefreshTask(TaskCallback callback, boolean isRefreshing) {
    	super(callback);
        this.isRefreshing = isRefreshing;
    }
    
    @Override
    protected void onPreExecute() {
        ((UserSearchView)callback).setLoading(isRefreshing);
    }

    protected List<User> loadUsers(Void... params) {
    	return ((UserSearchView)callback).getUsers();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (isRefreshing && callback != null) {
        	((UserSearchView)callback).showEmpty();
        }
    }

    /**
     * The empty state is shown first. A refresh then hides it again, so only a non-refresh load
     * leaves it visible.
     */
    protected void onUsersLoaded(List<User> users) {
    	((UserSearchView)callback).setUsers(users);
    	((UserSearchView)callback).showEmpty();
    	
    	if(isRefreshing) {
	    	((UserSearchView)callback).hideEmpty();
	        DebugLog.logVerbose("PullToRefreshListView", "on refresh");
    	}
    }

	@Override
	protected Object doInBackground(Object[] params) {
		return loadUsers((Void[]) params);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object resultTest) {
		onUsersLoaded((List<User>) resultTest);
	}
}
