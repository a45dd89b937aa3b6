/*
 * Loads one user profile in the background: by id when the id is positive, otherwise by username
 * when it is not blank. The fromCache flag is passed to whichever lookup runs. The result goes
 * into UserCache and then to the callback on the main thread. With neither an id nor a name, the
 * callback receives null.
 */
package unnamed;

import com.belranix.android.connector.User;
import com.belranix.android.utils.AsyncTask;

public class MessageSender extends AsyncTask<Void, Void, User> {

    protected long userId = -1;
    protected String username = null;
    
    UserCallback callback;
    boolean fromCache;
    
    public MessageSender(long userId,  UserCallback callback, boolean fromCache){
    	this.userId = userId;
    	this.callback = callback;
    	this.fromCache = fromCache;
    	this.username = null;
    }
    
    /**
     * Sets userId to -1, so doInBackground takes the name path.
     */
    public MessageSender(String username, UserCallback callback, boolean fromCache) {
    	this.userId = -1;
    	this.callback = callback;
    	this.fromCache = fromCache;
    	this.username = username;
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();


    }

    @Override
    protected User doInBackground(Void... params) {
        DebugLog.logVerbose("app", "trying to retrieve user...");
        
        User profile = null;
        
        if (userId > 0) {
        	profile = UserRetriever.getInstance().loadUser(userId,fromCache);
        } else if (!StringUtils.isBlank(username)) {
        	profile = ProfileApi.getUserByName(username, fromCache);
        } 
        
        UserCache.getInstance().putUser(profile, true);
        
    	return profile;
    }

    @Override
    protected void onPostExecute(User profile) {
    	super.onPostExecute(profile);
    	
    	if (callback != null) {
    		callback.onUserLoaded(profile);
       	} 
    }
}
