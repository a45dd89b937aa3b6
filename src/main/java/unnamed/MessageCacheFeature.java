/*
 * Keeps a process-wide map of chat entries keyed by user id. When the message cache is enabled in
 * server config, it pushes the map and the longest remaining cache time to the activity if that
 * activity implements ProfilesListener. The push happens on resume, on regaining window focus, and
 * when the receiver registered in onStart gets a new-messages or user-typing broadcast; onStop
 * unregisters that receiver. Entries older than the configured timeout are pruned each time the
 * remaining time is computed.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.belranix.android.connector.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageCacheFeature extends EmptyFeature implements ActivityFeature {

	/**
	 * Shared by all instances. Reads and writes here lock on it, but listeners receive the map
	 * itself, not a copy.
	 */
	public static HashMap<Long, ChatEntry> cache  = new HashMap<Long, ChatEntry>();
	private MessageReceiver receiver;

	public static void addUsers(List<ChatEntry> chatEntries) {
		synchronized (cache) {
			for (ChatEntry chatEntry : chatEntries) {
				// A later entry for the same user replaces the earlier one.
				cache.put(chatEntry.getUserId(), chatEntry);
			}
		}
	}

	public MessageCacheFeature() {
		receiver = new MessageReceiver();
	}

	class MessageReceiver extends BroadcastReceiver {

		private MessageReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshFromContext(context);
		}
	}

	public static void refreshFromContext(Object context) {
		if (context instanceof ProfilesListener && ServerConfigManager.getInstance().getConfig().isMessageCacheEnabled()) {
			((ProfilesListener) context).onUserTypingChanged(cache, getRemainingCacheTime());
		}
	}

	public static void removeUsers(List<Message> messages) {
		synchronized (cache) {
			for (Message message : messages) {
				// Removes by sender id, so any message from a user clears that user's entry.
				cache.remove(message.getFromUserId());
			}
		}
	}

	/**
	 * Returns the largest remaining lifetime in ms, or 0 when the cache is empty or every entry
	 * has expired. Expired ids are collected and removed after the loop, so the map is not changed
	 * while it is iterated. Example: with a timeout of 10000 and entries aged 3000 and 12000, the
	 * second is removed and 7000 is returned.
	 */
	public static long getRemainingCacheTime() {
		long maxTime = 0;
		long cacheTimeout = ServerConfigManager.getInstance().getConfig().getMessageCacheTimeout();
		long currentTime = System.currentTimeMillis();

		synchronized (cache) {
			ArrayList<Long> usersToBeRemoved = new ArrayList<Long>();
			for (ChatEntry chatEntry : cache.values()) {
				long timeSpent = currentTime - chatEntry.getTimestamp();
				// An entry whose age equals the timeout is kept and adds 0.
				if (timeSpent > cacheTimeout) {
					usersToBeRemoved.add(chatEntry.getUserId());
				} else {
					if (cacheTimeout - timeSpent > maxTime) {
						maxTime = cacheTimeout - timeSpent;
					}
				}
			}

			for (long userToBeRemoved : usersToBeRemoved) {
				cache.remove(userToBeRemoved);
			}
		}
		return maxTime;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, Context ctx) {
	}

	@Override
	public void onStart(Context ctx) {
		if (ServerConfigManager.getInstance().getConfig().isMessageCacheEnabled()) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.belranix.android.NEW_MESSAGES");
			intentFilter.addAction("com.belranix.android.BROADCAST_USER_TYPING");
			ctx.registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	public void onStop(Context ctx) {
		if (ServerConfigManager.getInstance().getConfig().isMessageCacheEnabled()) {
			try {
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered, for example when the config flag changed between onStart and onStop.
				ctx.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Override
	public void onResume(Context ctx) {
		if (ctx instanceof ProfilesListener && ServerConfigManager.getInstance().getConfig().isMessageCacheEnabled()) {
			((ProfilesListener) ctx).onUserTypingChanged(cache, getRemainingCacheTime());
		}
	}

	@Override
	public void onPause(Context ctx) {
	}

	@Override
	public void onCreate(Context ctx, Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy(Context ctx) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context ctx) {
		if (hasFocus && ctx instanceof ProfilesListener && ServerConfigManager.getInstance().getConfig().isMessageCacheEnabled()) {
			((ProfilesListener) ctx).onUserTypingChanged(cache, getRemainingCacheTime());
		}
	}

}
