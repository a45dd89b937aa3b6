/*
 * Loads a batch of cached chat messages off the main thread. doInBackground reads up to
 * messageCount messages of one conversation from MessagesCache, older than a given id.
 * onPostExecute then broadcasts the new-message action and calls the onMessagesLoaded hook,
 * without passing on the loaded set.
 */
package unnamed;

import android.content.Intent;

import com.belranix.android.connector.Message;
import com.belranix.android.utils.AsyncTask;

import java.util.TreeSet;

public class CacheLoadTask extends AsyncTask<Long, Void, TreeSet<Message>> {
	
	public int messageCount = 10;
	    
    public CacheLoadTask() {
    }

	@Override
    protected TreeSet<Message> doInBackground(Long... params) {
    	// params must hold conversationId then the message id to load before.
    	long conversationId = params[0].longValue();
		long beforeMessageId = params[1].longValue();
		
	    return MessagesCache.getInstance().fetchMessages(conversationId, beforeMessageId, messageCount);
    }
	
	/**
	 * Empty hook that runs after the broadcast; subclasses override it.
	 */
	protected void onMessagesLoaded(){ 
		
	}

	@Override
    protected void onPostExecute(TreeSet<Message> messagesCache) {
    	// final broadcast to update
        AppController.getApp().sendBroadcast(new Intent("com.belranix.android.NEW_CHAT_MESSAGE_ADDED"));
        
        onMessagesLoaded();
    }
}
