package com.belranix.android.utils.caches;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import unnamed.ChatRequestsCache;
import unnamed.AppContext;
import unnamed.CurrentUser;
import unnamed.DebugFlags;
import unnamed.LoginPrefs;
import unnamed.BelranixDatabaseHelper;
import unnamed.DebugLog;
import unnamed.UserCache;

public class BaseMessagesCache {

	private static BaseMessagesCache instance = null;

	public static BaseMessagesCache getInstance() {
		if (instance == null) {
			instance = new BaseMessagesCache();
			// Pending messages from the store replace the empty set the constructor made.
			instance.unsentMessages = instance.messageStore.getPendingMessages();
		}
		return instance;
	}

	private final Hashtable<Long, MessagesTreeSet> messagesByUser = new Hashtable<Long, MessagesTreeSet>();
	private HashMap<Long, Boolean> userFlags = new HashMap<Long, Boolean>();
	private final Hashtable<Long, Integer> newMessageCounts = new Hashtable<Long, Integer>();
	private static boolean unsentFlag = false;
	private static boolean unsentFlagLoaded = false;
	private BelranixDatabaseHelper messageStore;
	private TreeSet<ComparablePair<Long, Long>> pendingPairs;

	private TreeSet<ComparablePair<Message, Long>> unsentMessages;

	private HashMap<Long, User> users;
	private List<Long> activeUserIds;

	public BaseMessagesCache() {
		this.messageStore = new BelranixDatabaseHelper(AppContext.getContext());
		this.pendingPairs = new TreeSet<ComparablePair<Long, Long>>();
		this.unsentMessages = new TreeSet<ComparablePair<Message, Long>>();
		this.users = new HashMap<Long, User>();
		this.activeUserIds = new ArrayList<Long>();
	}

	public List<User> getUsers(boolean loadFromStorage) {

		// if we haven't yet retrieved list of users from db
		// load them into from persistent db
		synchronized (this) {
			// Users are pulled from the store once, skipping the current user. They are cached
			// without being saved back.
			if (loadFromStorage && !usersLoaded) {
				List<User> dbUsers = messageStore.getAllUsers();
				for (User user : dbUsers) {
					if (CurrentUser.getUserId() != user.getId())
						cacheUser(user, false);
				}
				usersLoaded = true;
			}
		}

		List<User> usersList = new ArrayList<User>(users.values());
		return usersList;
	}

	private void cacheUser(User user, boolean pushOrRetrieved) {
		if (user != null) {
			users.put(user.getId(), user);

			if (user.getLastMessage() != null)
				addMessage(user.getLastMessage(), false, Message.ADDED_FROM_HISTORY_CALL);

			if (pushOrRetrieved)
				messageStore.saveUser(user);
		}
	}

	private boolean usersLoaded = false;

	public User getUser(long userId, boolean considerStorage) {
		User user = null;

		if (users.containsKey(userId)) {
			user = users.get(userId);
		} else if (considerStorage) {
			user = messageStore.getUser(userId);
			if (user != null) {
				users.put(userId, user);
				// The stored last message is placed in memory without writing it to the store
				// again.
				if (user.getLastMessage() != null)
					insertMessage(userId, user.getLastMessage(), false);
			}
		}

		return user;
	}

	public TreeSet<Message> getMessages(long userId) {
		return getMessagesOrLoad(userId, true);
	}

	private List<Long> loadedUserIds = new ArrayList<Long>();

	public TreeSet<Message> getMessagesOrLoad(long userId, boolean load) {
		TreeSet<Message> loadedMessages = null;

		// The store is read at most once per user per cache lifetime. clearAll resets this, so the
		// next call reads again.
		if (load && !loadedUserIds.contains(userId)) {
			DebugLog.logVerbose("skoutcache", "loading messages from db for " + userId);
			loadedMessages = messageStore.loadChat(userId);
			loadedUserIds.add(userId);
		}

		synchronized (messagesByUser) {
			MessagesTreeSet currentMessages = messagesByUser.get(userId);
			if (currentMessages == null) {
				currentMessages = new MessagesTreeSet();
				messagesByUser.put(userId, currentMessages);
			}

			if (loadedMessages != null)
				for (Message message : loadedMessages) {
					currentMessages.add(message);
				}

			// Callers get a copy, so iterating it needs no lock on messagesByUser.
			return new TreeSet<Message>(currentMessages);
		}
	}

	public long getMinMessageId(long userId) {
		// LAST_MESSAGE is returned when the user has no messages.
		long minId = Message.LAST_MESSAGE;
		TreeSet<Message> messages = getMessages(userId);
		if (messages != null)
			for (Message message : messages) {
				minId = Math.min(message.getMessageId(), minId);
			}
		return minId;
	}

	public TreeSet<Message> getLastMessages(long userId, int count) {
		TreeSet<Message> existing = messagesByUser.get(userId);

		TreeSet<Message> msgsToReturn = new TreeSet<Message>();
		int numNeeded;

		if (existing == null || existing.size() == 0) {
			// Nothing is cached yet, so the whole count is read from the store, starting from
			// message id 0.
			numNeeded = count;
			msgsToReturn.addAll(fetchMessages(userId, 0, numNeeded));
		} else {
			numNeeded = count - (existing.size());
			if (numNeeded > 0) {
				msgsToReturn.addAll(existing);
				// Only older history is missing here: it is fetched before the oldest cached
				// message, and only as many as are lacking.
				msgsToReturn.addAll(fetchMessages(userId, existing.first().getId(), numNeeded));
			} else if (numNeeded <= 0) {
				// The cache already holds enough, so the oldest |numNeeded| entries are skipped.
				// With 10 cached and count 4, numNeeded is -6: the first 6 are skipped and the
				// newest 4 are returned.
				int num = Math.abs(numNeeded);
				int i = 0;
				for (Message m : existing) {
					if (i >= num)
						msgsToReturn.add(m);
					i++;
				}
			}
		}

		return msgsToReturn;
	}

	public TreeSet<Message> fetchMessages(long userId, long messageId, int count) {
		TreeSet<Message> fetched = messageStore.queryMessages(userId, messageId, count);
		if (fetched != null && fetched.size() > 0) {
			synchronized (messagesByUser) {
				MessagesTreeSet existing = messagesByUser.get(userId);
				if (existing == null) {
					existing = new MessagesTreeSet();
					messagesByUser.put(userId, existing);
				}
				existing.addAll(fetched);
			}
		}
		return fetched;
	}

	public void removeFailedMessages(long userId) {
		List<Message> messagesToDelete = new ArrayList<Message>();
		synchronized (messagesByUser) {
			Set<Message> existing = messagesByUser.get(userId);
			if (existing != null) {
				Iterator<Message> iter = existing.iterator();
				while (iter.hasNext()) {
					Message next = iter.next();
					if (next.getSendStatus() == Message.SendStatus.Failed) {
						iter.remove();
						messagesToDelete.add(next);
					}
				}
			}
		}

		for (Message message : messagesToDelete)
			messageStore.deleteMessage(message);
	}

	public Set<Long> getCachedUserIds() {
		synchronized (messagesByUser) {
			return new HashSet<Long>(messagesByUser.keySet());
		}
	}

	public void removeMessage(Message message, long otherUserId) {
		if (message != null && message.getFromUserId() != 0 && message.getToUserId() != 0) {

			synchronized (messagesByUser) {
				Set<Message> msgs = messagesByUser.get(otherUserId);
				if (msgs != null) {
					msgs.remove(message);
				}
			}

			// remove from db
			messageStore.deleteMessage(message);
		}
	}

	public void updateOrdering(Iterable<Message> messages, boolean ordered, boolean registerActive) {
		Map<Long, ArrayList<Message>> userIdToMessages = Message.groupMessagesByUser(messages);
		// Groups are per conversation partner. Every message after the first is marked ordered;
		// the first stays unordered unless markOrderedByUser says otherwise.
		for (ArrayList<Message> messageArray : userIdToMessages.values()) {
			// message at 0 index is supposed to be unordered
			for (int i = 1; i < messageArray.size(); i++) {
				Message m = messageArray.get(i);
				m.setOrdered(true);
			}

			Message firstMessage = null;
			if (messageArray.size() > 0)
				firstMessage = messageArray.get(0);

			if (firstMessage != null) {
				if (!ordered) {
					firstMessage.setOrdered(false);
				} else if (registerActive) {
					markOrderedByUser(firstMessage);
				} else {
					firstMessage.setOrdered(false);
				}
			}
		}
	}

	/**
	 * The first message seen for a partner adds that partner to activeUserIds and stays unordered.
	 * Later ones for an active partner are marked ordered. Chat requests are left untouched.
	 */
	private void markOrderedByUser(Message message) {
		synchronized (this) {
			if (message != null && !message.isChatRequest()) {
				long otherUserId = message.getToUserId() == CurrentUser.getUserId() ? message.getFromUserId() : message
						.getToUserId();
				if (!activeUserIds.contains(otherUserId)) {
					activeUserIds.add(otherUserId);
					message.setOrdered(false);
				} else {
					message.setOrdered(true);
				}
			}
		}
	}

	public boolean addMessage(Message message, boolean incrementCount, int eventType) {
		boolean toAdd = false;

		if (message != null && message.getFromUserId() != 0 && message.getToUserId() != 0) {
			// only messages sent or received by the current user are cached
			if (CurrentUser.getUserId() == message.getFromUserId() || CurrentUser.getUserId() == message.getToUserId()) {
				message.setMessageAddedFrom(eventType);

				// The partner is whichever side of the message is not the current user.
				long otherUserId = message.getFromUserId() == CurrentUser.getUserId() ? message.getToUserId() : message
						.getFromUserId();

				boolean isGetNewCall = eventType == Message.ADDED_FROM_GET_NEW_CALL;

				// Messages from the get-new call are not inserted here. They still raise the
				// unread count, but only when incrementCount is set and the message was sent by
				// the other user.
				if (!isGetNewCall)
					toAdd = insertMessage(otherUserId, message, true);

				if (incrementCount && (toAdd || isGetNewCall) && message.getFromUserId() != CurrentUser.getUserId()) {
					DebugLog.logVerbose("skoutchatrequests", "incrementing new message count.. "
							+ message.getFromUserId() + " " + otherUserId);
					incrementNewMessageCount(otherUserId, message.getMessageId());
				}
			}
		}

		return toAdd;
	}

	public boolean insertMessage(long otherUserId, Message message, boolean forceSave) {
		boolean toAdd = false;

		synchronized (messagesByUser) {

			MessagesTreeSet existing = messagesByUser.get(otherUserId);
			if (existing != null) {
				Iterator<Message> it = existing.iterator();
				boolean startAdding = true;
				while (it.hasNext()) {
					Message temp = it.next();
					// At most one cached entry with the same message id is examined. If it is not
					// replaced, the new message is dropped and false is returned.
					if (temp.getMessageId() == message.getMessageId()) {
						// try to replace the old message with the new one;
						// replace if the old one is local only, or the old one
						// is unordered and the new one ordered, or the old one
						// came from a push
						if (DebugLog.logAllowed)
							DebugLog.logVerbose(
									"skoutcache",
									"should replace " + message.getMessageId() + " " + isLocalOnly(temp) + "||"
											+ (!temp.isOrdered() && message.isOrdered()) + "||"
											+ (temp.getMessageAddedFrom() == Message.ADDED_FROM_PUSH) + " "
											+ temp.getMessageAddedFrom());

						if (shouldReplace(temp, message)) {
							existing.remove(temp);
							startAdding = true;
						} else {
							startAdding = false;
						}
						break;
					}
				}

				if (startAdding)
					toAdd = true;

			} else {
				existing = new MessagesTreeSet();
				messagesByUser.put(otherUserId, existing);
				toAdd = true;
			}

			if (DebugLog.logAllowed)
				DebugLog.logVerbose("skoutcache", "adding to messages: " + message.getId() + " " + message.getDescriptionText()
						+ " isOrdered: " + message.isOrdered() + " from: " + message.getMessageAddedFrom() + " ADD? : "
						+ toAdd);
			if (toAdd)
				existing.add(message);
		}

		// we should never send messages to ourselves
		if (isLocalOnly(message) && CurrentUser.getUserId() == message.getToUserId()) {
			if (DebugLog.logAllowed) {
				DebugLog.logVerbose("skoutchat", "!!! trying to send message to ourselves: " + message.getId() + " "
						+ message.getText());
				try {
					throw new Exception();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			toAdd = false;
		}

		if (toAdd) {
			if (forceSave && message.getMessageType() != Message.Type.ADD_TO_FAVORITES_PROMPT)
				messageStore.saveMessage(message);
			// keep local-only messages queued for sending
			if (isLocalOnly(message)) {
				// The pair is keyed by the recipient id, which is the key removeUnsentMessage
				// rebuilds to find it.
				addUnsentMessage(message, message.getToUserId());
			}

		}

		return toAdd;
	}

	private boolean shouldReplace(Message temp, Message msg) {
		// An existing copy gives way when it is local only, when it is unordered and the new one
		// is ordered, or when it came from a push.
		return isLocalOnly(temp) || (!temp.isOrdered() && msg.isOrdered())
				|| (temp.getMessageAddedFrom() == Message.ADDED_FROM_PUSH);
	}

	private boolean isLocalOnly(Message m) {
		// A message id of zero or below means the server has not assigned an id yet.
		// FAKE_ANONYMOUS messages are excluded even with such an id.
		return m != null && m.getMessageId() <= 0 && m.getMessageType() != Message.Type.FAKE_ANONYMOUS;
	}

	private void updateLastMessage(User user, Message message) {
		if (user != null)
			user.setLastMessage(message);
	}

	private long getOtherUserId(Message message) {
		long otherUserId = message.getFromUserId() == CurrentUser.getUserId() ? message.getToUserId() : message
				.getFromUserId();
		return otherUserId;
	}

	public void replaceMessage(Message message, long newId) {

		if (message != null && message.getFromUserId() != 0 && message.getToUserId() != 0) {

			Long otherUserId = getOtherUserId(message);

			// remove small id message
			synchronized (messagesByUser) {
				MessagesTreeSet currentMessages = messagesByUser.get(otherUserId);
				if (currentMessages == null) {
					currentMessages = new MessagesTreeSet();
					messagesByUser.put(otherUserId, currentMessages);
				} else {
					currentMessages.remove(message);
				}
			}
			messageStore.deleteMessage(message);

			// re-add the message with the new id
			synchronized (messagesByUser) {
				MessagesTreeSet currentMessages = messagesByUser.get(otherUserId);
				// With a negative newId the message stays out of the in-memory set and its unsent
				// entry is kept, but it is still saved.
				if (newId >= 0) {
					removeUnsentMessage(message);
					message.setMessageId(newId);
					currentMessages.add(message);
				}
			}

			if (message.getMessageType() != Message.Type.ADD_TO_FAVORITES_PROMPT)
				messageStore.saveMessage(message);

		}
	}

	public boolean evictUser(long userId, boolean evictFromPersistentStorage) {
		synchronized (messagesByUser) {
			TreeSet<Message> removed = messagesByUser.remove(userId);
			if (users != null) {
				synchronized (users) {
					users.remove(userId);
				}
			}
			userFlags.remove(userId);
			setActiveUser(userId, false);

			if (evictFromPersistentStorage)
				messageStore.deleteChat(userId);

			// True only if a message set existed for the user. Users, flags and active state are
			// cleared either way.
			return removed != null;
		}
	}

	public void setUserFlag(long id, boolean value) {
		userFlags.put(id, value);
	}

	public void resetAll() {
		if (DebugLog.logAllowed)
			DebugLog.logVerbose("skoutcache", "clear cache!!!!");
		clearAll();
		// The helper is rebuilt after the database is deleted, so later calls go to the new
		// database.
		messageStore.deleteDatabase(AppContext.getContext());
		messageStore = new BelranixDatabaseHelper(AppContext.getContext());
	}

	public void clearAll() {
		activeUserIds.clear();
		synchronized (messagesByUser) {
			messagesByUser.clear();
		}
		userFlags.clear();

		loadedUserIds.clear();
		unsentMessages.clear();
		pendingPairs.clear();
		users.clear();

		clearNewMessageCounts();
	}

	public void markMessagesRead(long otherUserId) {
		if (DebugLog.logAllowed)
			DebugLog.logVerbose("skoutchat", "mark all messags read for user: " + otherUserId);
		synchronized (newMessageCounts) {
			newMessageCounts.remove(otherUserId);
		}
	}

	public void setNewMessageCount(long otherUserId, int newMessageCount) {
		Integer prev;
		synchronized (newMessageCounts) {
			prev = newMessageCounts.get(otherUserId);
			newMessageCounts.put(otherUserId, newMessageCount);
		}
		// A broadcast goes out only for a first value or a larger count, not when the count drops
		// or stays the same.
		if (prev == null || newMessageCount > prev) {
			Intent broadcast = new Intent("com.belranix.android.NEW_CHAT_MESSAGE_ADDED");
			AppContext.getApplication().sendBroadcast(broadcast);
		}
	}

	private void incrementNewMessageCount(long otherUserId, long messageId) {
		if (DebugLog.logAllowed)
			DebugLog.logVerbose("skoutchat", "incrementing new messages: " + otherUserId);

		synchronized (newMessageCounts) {
			Integer count = newMessageCounts.get(otherUserId);
			// Missing entries start from 0, so the first increment stores 1. Every increment
			// broadcasts.
			if (count == null) {
				newMessageCounts.put(otherUserId, 0);
			}
			newMessageCounts.put(otherUserId, newMessageCounts.get(otherUserId) + 1);

			Intent broadcast = new Intent("com.belranix.android.NEW_CHAT_MESSAGE_ADDED");
			AppContext.getApplication().sendBroadcast(broadcast);
		}
	}

	public int getNewMessageCount(long otherUserId) {
		int numMessages = 0;
		synchronized (newMessageCounts) {
			Integer retrieved = newMessageCounts.get(otherUserId);
			if (retrieved != null) {
				numMessages = retrieved.intValue();
			}
		}
		return numMessages;
	}

	public int getTotalNewMessageCount() {
		int totalNew = 0;
		synchronized (newMessageCounts) {
			for (Integer i : newMessageCounts.values()) {
				totalNew += i == null ? 0 : i.intValue();
			}
		}
		return totalNew;
	}

	public int getTotalUnreadCount() {
		// Adds pending chat requests to the per-user unread counts.
		return getTotalNewMessageCount() + ChatRequestsCache.getInstance().getPendingCount();
	}

	public void clearNewMessageCounts() {
		synchronized (newMessageCounts) {
			newMessageCounts.clear();
		}
	}

	public TreeSet<ComparablePair<Message, Long>> getUnsentMessages() {
		return new TreeSet<ComparablePair<Message, Long>>(unsentMessages);
	}

	public void addUnsentMessage(Message m, long otherUserId) {
		DebugLog.logVerbose("skoutcache", "adding unsent message: " + m.getId() + " " + m.getText());
		setUnsentFlag(true);
		unsentMessages.add(new ComparablePair<Message, Long>(m, otherUserId));
	}

	public void removeUnsentMessage(Message m) {
		if (m != null) {
			synchronized (unsentMessages) {
				for (ComparablePair<Message, Long> pair : unsentMessages) {
					// The probe pair uses the message's recipient id, the same key that
					// insertMessage queues with.
					if (pair.compareToPair(new ComparablePair<Message, Long>(m, m.getToUserId())) == 0) {
						unsentMessages.remove(pair);
						break;
					}
				}
			}
		}
	}

	public boolean addPendingPair(long id1, long id2) {
		synchronized (pendingPairs) {
			for (ComparablePair<Long, Long> pair : pendingPairs) {
				// A pair already present is reported as not added.
				if (pair.first == id1 && pair.second == id2)
					return false;
			}
			return pendingPairs.add(new ComparablePair<Long, Long>(id1, id2));
		}
	}

	public void removeLastPendingPair() {
		synchronized (pendingPairs) {
			if (pendingPairs != null && pendingPairs.size() > 0)
				pendingPairs.remove(pendingPairs.last());
		}
	}

	/** Drops the pending history request (id1, id2) added by addPendingPair, if present. */
	public void removeFromCollection(long id1, long id2) {
		synchronized (pendingPairs) {
			pendingPairs.remove(new ComparablePair<Long, Long>(id1, id2));
		}
	}

	public ComparablePair<Long, Long> getLastPendingPair() {
		synchronized (pendingPairs) {
			return pendingPairs.size() > 0 ? pendingPairs.last() : null;
		}
	}

	public Message findMessageById(long messageId) {
		synchronized (messagesByUser) {
			for (TreeSet<Message> messageSet : messagesByUser.values()) {
				for (Message msg : messageSet) {
					if (messageId == msg.getMessageId())
						return msg;
				}
			}
			return null;
		}
	}

	public void addUser(User user) {
		cacheUser(user, true);
	}

	/**
	 * True only while the user is active and has no pending chat request.
	 */
	public boolean hasGap(long userId) {
		boolean result = activeUserIds.contains(userId);
		result = result && !ChatRequestsCache.getInstance().containsRequest(userId);
		return result;
	}

	public void markAsOrdered(Message m) {
		m.setOrdered(true);
		messageStore.markMessageOrdered(m.getMessageId());
	}

	public long getMinUnsentId() {
		// Returns one below the smallest unsent message id, so a new local message gets an id that
		// is free. With unsent ids -3 and -5 this gives -6; with no unsent messages it gives -1.
		long result = -1;
		synchronized (unsentMessages) {
			for (ComparablePair<Message, Long> pair : unsentMessages) {
				if (pair.first != null)
					result = Math.min(pair.first.getMessageId() - 1, result);
			}
		}
		return result;
	}

	/**
	 * SharedPreferences is written only when the value actually changes.
	 */
	public static void setUnsentFlag(boolean unsentFlag) {
		if (hasUnsentMessages() != unsentFlag) {
			BaseMessagesCache.unsentFlag = unsentFlag;
			saveUnsentFlag(unsentFlag);
		}
	}

	public static boolean hasUnsentMessages() {
		// Loaded lazily, once per process. It always reads false when no one is logged in.
		if (!unsentFlagLoaded) {
			if (LoginPrefs.isAuthenticated())
				unsentFlag = readUnsentFlag();
			else
				unsentFlag = false;

			unsentFlagLoaded = true;
		}
		return unsentFlag;
	}

	private static boolean readUnsentFlag() {
		Context applicationContext = AppContext.getApplication().getApplicationContext();
		SharedPreferences prefs = applicationContext.getSharedPreferences("UNSENT_MESSAGES_PREFS", Context.MODE_PRIVATE);
		return prefs.getBoolean("unsent_messages", false);
	}

	private static void saveUnsentFlag(boolean unsentFlag) {
		Context applicationContext = AppContext.getApplication().getApplicationContext();
		SharedPreferences.Editor editor = applicationContext.getSharedPreferences("UNSENT_MESSAGES_PREFS",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("unsent_messages", unsentFlag);
		editor.commit();
	}

	public void setActiveUser(long userId, boolean active) {
		if (active)
			activeUserIds.add(userId);
		else
			activeUserIds.remove(userId);
	}

	public boolean isUserLoaded(long userId) {
		return loadedUserIds.contains(userId);
	}

	/**
	 * Pairs compare by first and then by second. A TreeSet of them therefore treats pairs that
	 * compare equal as duplicates.
	 */
	public static class ComparablePair<F extends Comparable<F>, S extends Comparable<S>> implements Comparable {
		public final F first;
		public final S second;

		@Override
		public int compareTo(Object another) {
			return compareToPair((ComparablePair<F, S>) another);
		}

		public ComparablePair(F first, S second) {
			this.first = first;
			this.second = second;
		}

		public int compareToPair(ComparablePair<F, S> another) {
			int firstCompare = this.first.compareTo(another.first);
			return firstCompare == 0 ? this.second.compareTo(another.second) : firstCompare;
		}
	}

	public void deleteMessage(Message message) {
		if (message != null) {
			messageStore.deleteMessage(message);
			removeUnsentMessage(message);

			long otherUserId = getOtherUserId(message);
			synchronized (messagesByUser) {
				TreeSet<Message> msgSet = messagesByUser.get(otherUserId);
				if (msgSet != null)
					msgSet.remove(message);
			}
		}
	}

	public void unblockUser(long userId) {
		User user = users.get(userId);
		if (user != null) {
			user.setBlocked(false);
		}
		DebugFlags.setChatListChanged(true);

		updateTimestamp();
	}

	public void removeUser(long userId) {
		BaseMessagesCache.getInstance().evictUser(userId, true);
		BaseMessagesCache.getInstance().markMessagesRead(userId);

		DebugFlags.setChatListChanged(true);

		updateTimestamp();
	}

	public boolean hasMessageFromUser(long userId) {
		TreeSet<Message> messages = getMessages(userId);
		if (messages != null)
			for (Message message : messages) {
				if (message != null && message.getFromUserId() == userId)
					return true;
			}
		return false;
	}

	/**
	 * An extension of TreeSet that calls back to <code>BaseMessagesCache</code>
	 * when messages that include the last one are added.
	 */
	class MessagesTreeSet extends TreeSet<Message> {

		private static final long serialVersionUID = 8002077905462484791L;

		private MessagesTreeSet() {
		}

		/**
		 * Add this message to this set and update the cached user for the other
		 * user in the conversation if this message is newer than the last.
		 * 
		 * @param message
		 *            The message to add to this set.
		 */
		@Override
		public boolean add(Message message) {
			Message lastMessage = null;
			if (message != null) {
				long otherUserId = getOtherUserId(message);
				lastMessage = isEmpty() ? null : last();
				if (lastMessage == null || lastMessage.getTimestamp() < message.getTimestamp()) {
					if (users != null) {
						updateLastMessage(users.get(otherUserId), message);
					}
					updateLastMessage(UserCache.getInstance().getUser(otherUserId), message);
				}
			}
			return super.add(message);
		}

	}

	public void logUserMessages(long userId, int limitNumLogs) {
		if (DebugLog.logAllowed) {
			DebugLog.logVerbose("skoutcache", "LOG USER: " + userId);
			TreeSet<Message> messages = messagesByUser.get(userId);
			if (messages != null) {
				Iterator<Message> iter = messages.iterator();
				// -1 logs every message. Otherwise only the newest limitNumLogs messages are
				// logged.
				if (limitNumLogs == -1)
					limitNumLogs = messages.size();
				int count = 0;
				while (iter.hasNext()) {
					Message m = iter.next();
					if (count >= messages.size() - limitNumLogs) {
						if (!m.isOrdered())
							DebugLog.logVerbose("skoutcache", "GAP");

						DebugLog.logVerbose("skoutcache", "" + " id: " + m.getId() + "; ord: " + m.isOrdered() + " "
								+ (m.getText() != null ? m.getText().substring(0, Math.min(20, m.getText().length())) : " null"));
					}
					count++;
				}
				if (!hasGap(userId))
					DebugLog.logVerbose("skoutcache", "GAP at the end");
			} else {
				DebugLog.logVerbose("skoutcache", "no log yet");
			}
		}
	}

	public void updateTimestamp() {
		lastUpdateTime = System.currentTimeMillis();
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		BaseMessagesCache.lastUpdateTime = lastUpdateTime;
	}

	private static long lastUpdateTime = 0L;

}
