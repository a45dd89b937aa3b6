/*
 * Fetches one page of chat history for a conversation and feeds it into MessagesCache. loadHistory
 * asks the server for one message more than requested, and deliverMessages uses that extra message
 * to tell whether older history exists. A short page marks the last message and the conversation,
 * while a full page drops the extra item. It also clears a pending chat request once a message
 * from the current user shows up, then broadcasts the new-message action.
 */
package unnamed;

import android.content.Intent;

import com.belranix.android.connector.Message;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;

import java.util.List;

public class LoadChatHistoryTask extends AsyncTask<Integer, Void, List<Message>> {

	private long conversationId = -1;
	private long peerId = -1;
	public int loadCount = 0;
	
	public LoadChatHistoryTask(long conversationId, long peerId) {
		this.conversationId = conversationId;
		this.peerId = peerId;
	}
	
	@Override
	protected List<Message> doInBackground(Integer... params) { 
		return loadHistory(params);
    }

	/**
	 * Needs exactly one parameter, the number of messages wanted; null or any other length throws
	 * IllegalArgumentException. loadCount keeps the padded count for deliverMessages.
	 */
	public List<Message> loadHistory(Integer... params) {
		if (params == null || params.length != 1) {
        	throw new IllegalArgumentException("getchathistory params should be 1: length");
        }
																			
        loadCount = params[0] + 1; // take one more from server, so we know whether there is a next page or not																																
        List<Message> messages = ChatRestCalls.getChatMessages(conversationId, peerId, loadCount);
		
        return messages != null ? messages : null;
	}
	
	protected void onHistoryStart(){
    	
    }
	
	protected void onHistoryEnd(){
	
	}
	
	@Override
	protected void onPostExecute(List<Message> messages) {
		deliverMessages(messages);
	}
	
	public void deliverMessages(List<Message> messages){
		if (messages != null) {
			
        	DebugLog.logVerbose("appcommon", "chat messages loaded : " + messages.size());
        	int count = messages.size();

        	boolean isConversationInRequests = ChatRequestsCache.getInstance().containsRequest(conversationId);
        	
        	// The loop bound for a loadCount of 21: 21 messages store 20 and treat more history as
        	// existing. 15 messages store all 15, and message 14 gets setLastMessage(true).
        	for (int i=0; i < (count < loadCount ? count : count-1); i++) {
        		
        		if(i == count - 1 && count < loadCount) {
        			// received less messages than limit, which means reached the end of history
        			messages.get(i).setLastMessage(true);
        		}
        		
        		Message message = messages.get(i);
        		
        		MessagesCache.getInstance().addMessage(message, false, Message.ADDED_FROM_HISTORY_CALL);

        		// The request lookup is done once before the loop. Each message from the current
        		// user then removes the conversation from requests.
        		if (isConversationInRequests && message != null
                        && message.getFromUserId() == UserService.getCurrentUserId()) {
                    ChatRequestsCache.getInstance().removeRequestById(conversationId);
                }
        	}
        	
        	// onHistoryEnd runs for every non-null delivery; onHistoryStart and the marking follow
        	// only when the start of history was reached.
        	onHistoryEnd();
			
            if (messages.size() < loadCount) {
                // received less messages than limit, which means reached the end of history
            	onHistoryStart();
            	markConversation(true);
            }

            // final broadcast to update
            AppController.getApp().sendBroadcast(new Intent("com.belranix.android.NEW_CHAT_MESSAGE_ADDED"));
        }
        else {
        	// A null result is handled the same way as reaching the start of history.
        	onHistoryEnd();
        	onHistoryStart();
            markConversation(true);
        }
		
	}
	
    /** mark conversation as seen */
    public void markConversation(boolean isfullscreen) {
        // mark seen and update cache
        MessagesCache.getInstance().setUserFlag(conversationId, isfullscreen);

    }
}
