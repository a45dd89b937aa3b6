/*
 * Turns wearable notification actions into outgoing chat messages. On the reply action it reads
 * the reply text from the RemoteInput results and builds a Message from the current user to the
 * "userId" extra. It adds the message to MessagesCache as a new message, marks it as sending and
 * starts BackgroundChatSendingService. The delete action is matched too, but it only reads the
 * "userId" extra and changes nothing.
 */
package com.belranix.android.utils.wearnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import com.belranix.android.connector.Message;
import com.belranix.android.services.BackgroundChatSendingService;
import com.belranix.android.services.UserService;

import java.util.Date;

import unnamed.MessagesCache;
import unnamed.DebugLog;
import unnamed.StringUtils;

public class WearableNotificationsReceiver extends BroadcastReceiver {

	private final String LOG_TAG = "skoutwear";
	/**
	 * Returns the reply text from the remote input results of the given
	 * intent, or null if there are none.
	 */
	private CharSequence extractReply(Intent intent) {
		// Get the voice input string out of the intent.
		Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
		if (remoteInput != null) {
			// The key must match the one the notification's RemoteInput was built with; with any
			// other key this yields null and onReceive treats the reply as empty.
			CharSequence text = remoteInput.getCharSequence("com.belranix.android.wearable.notifications.REPLY");
			Log.v(LOG_TAG,  "The message: " + text); 
			return text;
		}
		return null; 
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(LOG_TAG,  "received reply!");
		// The reply and delete checks are separate ifs, and the two action strings differ, so an
		// intent runs at most one branch.
		if (intent.getAction().equals("com.belranix.android.wearable.notifications.ACTION_REPLY")) {
			CharSequence input = extractReply(intent);
			
			String message = (input==null?null:input.toString());
			Log.v(LOG_TAG,  "received reply2! " + message); 

			// A null result from extractReply and a blank string both end in the else branch, so
			// nothing is cached or sent.
			if(!StringUtils.isNullOrEmpty(message)) {
				// Falls back to -1 when the notification carried no "userId" extra, and the
				// message is still built with that recipient.
				long userId = intent.getLongExtra("userId", -1);
				
		        Message msg = new Message();
		        // The id comes from the cache's getMinUnsentId, not from a server response.
		        msg.setMessageId(MessagesCache.getInstance().getMinUnsentId());
		        msg.setTimestamp(new Date().getTime());
		        msg.setMessage(message);
		        msg.setFromUserId(UserService.getCurrentUserId());
		        msg.setToUserId(userId);
		        msg.setOrdered(true);
		        if (DebugLog.debugEnabled) DebugLog.logVerbose("skoutcache", "new unsent message: " + msg.getId() + " " + msg.getText());
		        MessagesCache.getInstance().addMessage(msg, false, Message.ADDED_NEW_MESSAGE);
		    	
		        // The status is changed only after addMessage has run. The service is started with
		        // a bare intent, so that intent holds no reference to this message.
		        msg.setSendStatus(Message.SendStatus.Sending);
		        context.startService(new Intent(context, BackgroundChatSendingService.class));
			} else {
				DebugLog.logVerbose("skoutwear",  "message is empty :("); 
			}
            
		}
		if (intent.getAction().equals("com.belranix.android.wearable.notifications.ACTION_DELETE")) {
			Log.v(LOG_TAG,  "received reply2!"); 

			intent.getLongExtra("userId", -1);
			
		}
	}
    
}
