/*
 * Fetches one page of chat requests off the main thread and merges it into the shared
 * ChatRequestsCache singleton. Execute it with two Long params, a timestamp and a fetch count.
 * When clearBeforeLoad is set, onPreExecute empties the cache before the fetch starts. On a
 * non-null result, onPostExecute updates the cache's pending count and exhausted state, informs
 * the listener and broadcasts new messages.
 */
package unnamed;

import com.belranix.android.connector.User;
import com.belranix.android.connector.base.BaseResultArrayList;
import com.belranix.android.services.ChatService;
import com.belranix.android.utils.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class LoadChatsTask extends AsyncTask<Long, Void, BaseResultArrayList<User>> {

	public interface ChatLoadListener {
		void onChatRequestsLoaded(List<User> chatRequests);
	}

	private ChatLoadListener listener;
	private boolean clearBeforeLoad = false;
	
	public LoadChatsTask(ChatLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (clearBeforeLoad) ChatRequestsCache.getInstance().clear();
	}
	
	@Override
	protected BaseResultArrayList<User> doInBackground(Long... params) {
		// Fewer than two params throws an ArrayIndexOutOfBoundsException here.
		long timestamp = params[0];
		long fetchCount = params[1];
		
		DebugLog.logVerbose("chatrequests", "task doInBackground: " + timestamp + " " + fetchCount);

		BaseResultArrayList<User> result = null;
		// When offline the result is null, and onPostExecute then does nothing.
		if (NetworkHelper.isConnected()) {
			// The fetch count is narrowed to int for the call.
			result = ChatRestCalls.getChatRequests((int)fetchCount, timestamp);
			if (result != null) {
				ChatRequestsCache.getInstance().addRequests(new ArrayList<User>(result));
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(BaseResultArrayList<User> result) {
		if (result != null) {
			ChatRequestsCache.getInstance().addRequests(result);
			ChatRequestsCache.getInstance().setPendingCount(result.getTotalCountOnServer());
			// A page reporting no more results marks the cache exhausted, which records that no
			// further page is available.
			if (!result.hasMore()) {
				ChatRequestsCache.getInstance().markExhausted();
			}
			if (listener != null) {
				listener.onChatRequestsLoaded(result);
			}

			ChatService.broadcastNewMessages(AppController.getCtx());
		}
	}

	public void setClearBeforeLoad(boolean b) {
		clearBeforeLoad = b;
	}

}
