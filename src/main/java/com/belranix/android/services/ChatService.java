/*
 * Keeps a chain of long-poll requests running while the service exists, fetching chat messages,
 * typing entries and notifications from the server. The results go into the message, user,
 * chat-request and notification caches, and changes are announced by broadcast. Each poll carries
 * a generation number; only the poll whose generation still equals pollGeneration advances the
 * counter and schedules the next poll plus a 40-second watchdog, so late or duplicate runs drop
 * out of the chain. The newest server timestamp is kept in the CHAT_PREFS preferences and passed
 * to every fetch. Destroying the service stops both timers and arms the background chat alarm for
 * 15 minutes later.
 */
package com.belranix.android.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.belranix.android.activities.Contacts;
import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppController;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ActionableNotification;
import unnamed.ChatActions;
import unnamed.ChatEntry;
import unnamed.ChatRequestsCache;
import unnamed.CrashReporter;
import unnamed.DailyRewardNotification;
import unnamed.DisplayFormatter;
import unnamed.EarnedPointsNotification;
import unnamed.FriendConfirmedNotification;
import unnamed.MessageCacheFeature;
import unnamed.MessagesCache;
import unnamed.NetworkHelper;
import unnamed.AppNotification;
import unnamed.NotificationCache;
import unnamed.ProfileApi;
import unnamed.ServerConfigLoader;
import unnamed.DebugLog;
import unnamed.SoapCalls;
import unnamed.StringUtils;
import unnamed.UserCache;

public class ChatService extends Service {
    /**
     * LocalBinder exposes no methods, so a client gets nothing from it beyond the binding itself.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Static so getRunning can report it without an instance; it is set in onCreate and onBind and
     * cleared in onUnbind and onDestroy.
     */
    private static boolean running = false;
    /**
     * Cleared only in onDestroy; poll and watchdog tasks check it before running or rescheduling,
     * and it decides which preference fields a finished poll writes.
     */
    private boolean alive;

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logVerbose("belranix_longpolling", "chat service on bind");
        // Every bind marks the service running, and with a valid session it also resets the chat
        // timeout off the main thread.
        running = true;

        if (LoginManager.isSessionValid()) {
            new AuthCheckTask().execute();
        }
        return binder;
    }

    /**
     * Calls ChatActions.resetChatTimeout on a worker thread; no callback here reads the returned
     * flag.
     */
    public static class AuthCheckTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return ChatActions.resetChatTimeout();
		}

    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logVerbose("belranix_longpolling", "chat service on unbind");
        running = false;
        // Marking notifications and chat requests as not loaded makes the next session fetch them
        // again; returning false means Android will not call onRebind.
        NotificationCache.setNeedsRefresh(true);
        ChatRequestsCache.getInstance().setLoaded(false); // chat requests are reloaded next time
        return false;
    }

    public class LocalBinder extends Binder {
    }

    /**
     * pollTimer and pollTask hold the next scheduled poll, while timeoutTimer and timeoutTask hold
     * the watchdog for the current generation.
     */
    private Timer pollTimer;
    private Timer timeoutTimer;
    private TimerTask pollTask;

    private TimerTask timeoutTask;
    /**
     * Incremented once for each poll that completes as the current generation; each task keeps the
     * value it was created with.
     */
    private long pollGeneration;

    /**
     * Restarts the chain from the current generation: old timers are cancelled, a poll runs after
     * 100 ms, and a watchdog fires after 40000 ms to rerun the poll if that generation has not
     * finished. It is called from onCreate and on every CHAT_SERVICE_UPDATE_REQUIRED broadcast.
     */
    private void schedulePolling() {
    	//kill timers if there is any
    	if(pollTimer != null)
    		pollTimer.cancel();
    	if(timeoutTimer != null)
    		timeoutTimer.cancel();

    	synchronized (this) {
            try {
                pollTask = new LongPollTask(pollGeneration);
                pollTimer = new Timer();
                pollTimer.schedule(pollTask, 100);

                // watchdog that runs the poll again if this generation has not finished in time
                timeoutTask = new LongPollWatchdogTask(pollGeneration);
                timeoutTimer = new Timer();
                timeoutTimer.schedule(timeoutTask, 40000);
            } catch (IllegalStateException e) {
            	CrashReporter.logException(e);
            }

    	}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logVerbose("belranix_longpolling", "chat service on create");
    	// The generation restarts at 0, and the background chat alarm is cancelled because
    	// foreground polling takes over from it.
    	this.pollGeneration = 0;
    	alive = true;
		running = true;
        BackgroundChatService.cancelChatAlarm(this);

    	schedulePolling();

        // Any broadcast of CHAT_SERVICE_UPDATE_REQUIRED restarts polling through schedulePolling.
        updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				schedulePolling();
			}
        };
        IntentFilter filter = new IntentFilter("com.belranix.android.CHAT_SERVICE_UPDATE_REQUIRED");
        registerReceiver(updateReceiver, filter);

    }

    private BroadcastReceiver updateReceiver;
    @Override
    public void onStart(Intent intent, int startId) {
    	// The service only supports binding, so a start request throws.
    	throw new RuntimeException("Start not allowed");
    }

    @Override
    public void onDestroy() {
        DebugLog.logVerbose("belranix_longpolling", "chat service on destroy");
    	alive = false;
		running = false;

		// Timers and tasks are cancelled first and the fields are then nulled under the service
		// lock. scheduleNextPoll and the watchdog rescheduling in LongPollTask.run test pollTimer
		// for null under the same lock, so a poll that ends after this point creates no new
		// timers.
		if(pollTimer != null)
			pollTimer.cancel();
		if(pollTask != null)
			pollTask.cancel();
		if(timeoutTimer != null)
			timeoutTimer.cancel();
		if(timeoutTask != null)
			timeoutTask.cancel();

		synchronized (this) {
			pollTimer = null;
			pollTask = null;
			timeoutTimer = null;
			timeoutTask = null;
		}

        unregisterReceiver(updateReceiver);

        //background service must start only once the app has stopped.
        DebugLog.logVerbose("belranix", "BACKGROUND CHAT SERVICE setting the alarm for backgraund :) shat servize");
        // 15*60*1000 = 900000 ms, which is 15 minutes.
        BackgroundChatService.scheduleChatAlarm(this, 15*60*1000);

        super.onDestroy();
    }

   /**
    * Fires 40 s after a poll of its generation was scheduled. If the service is alive and
    * pollGeneration has not moved past that value, it runs a new LongPollTask with the same
    * generation synchronously on its own timer thread. Example: poll 3 hangs, the watchdog starts
    * a second poll 3, whichever finishes first moves pollGeneration to 4, and the other then finds
    * a mismatch and schedules nothing.
    */
   class LongPollWatchdogTask extends TimerTask {
    	private long generation;
    	public LongPollWatchdogTask(long generation) {
    		this.generation = generation;
    	}

        @Override
        public void run() {
        	if(alive && generation == pollGeneration) {
        		LongPollTask task = new LongPollTask(generation);
        		task.run();
        	}
        }
    }


    /**
     * A single poll: it fetches, applies the results, saves the timestamp, and then, if it is
     * still the current generation, schedules its successor and a new watchdog.
     */
    class LongPollTask extends TimerTask {
    	private long generation;

    	public LongPollTask(long generation) {
			this.generation = generation;
		}


        @Override
        public void run() {
        	boolean hasResult = false;
        	if (LoginManager.isSessionValid()) {
                UserService.requestUserRefresh(ChatService.this);

                // The stored timestamp, or 0 when none is saved, tells the server where to resume.
                long currentTimestamp = ChatService.this.getSharedPreferences("CHAT_PREFS", Context.MODE_PRIVATE)
                        .getLong("chat_timestamp", 0);

                ArrayList<Message> chatMessages = new ArrayList<Message>();
                ArrayList<AppNotification> newNotifications = new ArrayList<AppNotification>();
                ArrayList<ChatEntry> chatEntries = new ArrayList<ChatEntry>();

                // One-element arrays serve as out-parameters that fetchChatAndNotifications fills
                // in.
                boolean[] success = new boolean[1];
                boolean[] outdated = new boolean[1];

                 SoapCalls.fetchChatAndNotifications(currentTimestamp,
                         20, 0, chatMessages, newNotifications, chatEntries,
                         success, outdated);


                // -1 means there is no newer timestamp yet; it is saved only if it ends up greater
                // than currentTimestamp.
                long updatedTimestamp = -1;

                if (!chatEntries.isEmpty()) {
                    MessageCacheFeature.addUsers(chatEntries);
                    sendBroadcast(new Intent("com.belranix.android.BROADCAST_USER_TYPING"));
                }

                if (!chatMessages.isEmpty()) {
                    // The last message's timestamp is taken as the newest. A value at or below -1
                    // falls back to the stored one, so with a stored value of 5000 the result is
                    // 5000 and nothing new is written.
                    updatedTimestamp = chatMessages.get(
                            chatMessages.size() - 1).getTimestamp();
                    if (updatedTimestamp <= -1) {
                        updatedTimestamp = currentTimestamp;
                    }

                    int countOfNewMessages = processMessages(chatMessages);

                    if (DebugLog.debugEnabled) {
                    	for (Message m : chatMessages) {
                    		DebugLog.logVerbose("skoutchat", "receiving message: " + m.getMessage() + " " + m.getToUserId() + " " + m.getFromUserId() + " " + m.getTimestamp());
                    	}
                    }
                    MessageCacheFeature.removeUsers(chatMessages);
                    // The sound and the NEW_MESSAGES broadcast happen only when processMessages
                    // counted at least one new message.
                    if (countOfNewMessages > 0) {
                        AppUtils.playNotificationSound(ChatService.this, R.raw.notice);
                        sendBroadcast(new Intent("com.belranix.android.NEW_MESSAGES"));
                    }
                }
                // When the server reports the client as outdated, the config reload and user
                // refresh run on a separate thread so this poll can finish.
                if (outdated[0]) {
                	//if we are outdated, update whole config and reset
                	// but do it in another thread, no need to hold up the chat
                	DebugLog.logDebug("skoutvip", "LONGPOLL REFRESHING!!!");
                	new Thread(new Runnable() {
						@Override
						public void run() {
		                	ServerConfigLoader.getInstance().resetAndReload();
		                	UserService.refreshCurrentUserNoContext();
						}
					}).start();
                }
                else DebugLog.logDebug("skoutvip", "LONGPOLL NOT REFRESHING!!!");


                if (!newNotifications.isEmpty()) {
                	// Notifications can move the timestamp forward beyond the one taken from the
                	// messages.
                	updatedTimestamp = processNotifications(newNotifications, currentTimestamp, updatedTimestamp);
                }

                // on failure try to log in again
                if (!success[0]) {
                	// On fetch failure the result of relogin becomes hasResult, which sets the
                	// delay before the next poll.
                	hasResult = LoginManager.relogin(5, 1, ChatService.this);
                } else {

                	// While the service is alive only the timestamp is saved. After onDestroy the
                	// poll also records whether this last fetch brought messages.
                	if(alive)
                	{
                		if (updatedTimestamp > currentTimestamp) {
	                        SharedPreferences.Editor e = ChatService.this.getSharedPreferences("CHAT_PREFS", Context.MODE_PRIVATE).edit();
	                        e.putLong("chat_timestamp", updatedTimestamp);
	                        e.apply();
	                    }

                	}
                	else
                	{
                		boolean receivedMessages = !chatMessages.isEmpty();
                		SharedPreferences.Editor e = ChatService.this.getSharedPreferences("CHAT_PREFS", Context.MODE_PRIVATE).edit();
        				e.putBoolean("chat_received_pooling", receivedMessages);

        				if (updatedTimestamp > currentTimestamp) {
        					e.putLong("chat_timestamp", updatedTimestamp);
                        }
        				e.apply();
                	}

                    // A successful fetch marks the app as logged in.
                    if (!AppController.isLoggedIn()) AppController.setLoggedIn(true);

                    hasResult = true;
                }
        	}

        	// Under the lock, only the task whose generation equals pollGeneration advances it and
        	// continues the chain; any other copy of the same generation stops here.
        	if (alive) {
        		boolean shouldSchedule = false;
	        	synchronized (ChatService.this) {
		            if (generation == pollGeneration) {
		            	pollGeneration++;
		            	shouldSchedule = true;
		            }
	            }

	        	if (shouldSchedule) {
            		scheduleNextPoll(hasResult);

            		// The old watchdog is replaced by one for the new generation. A null pollTimer
            		// means onDestroy has already run, so no watchdog is created.
            		if (timeoutTimer != null) {
            			timeoutTimer.cancel();
            		}
            		synchronized (ChatService.this) {
            			if (pollTimer == null) return;
            			timeoutTask = new LongPollWatchdogTask(pollGeneration);
                        timeoutTimer = new Timer();

                        try {
                            timeoutTimer.schedule(timeoutTask, 40000);
                        } catch (IllegalStateException e) {
			            	CrashReporter.logException(e);
			            }
            		}
	        	}
	        }
        }

        /**
         * The next poll runs 100 ms after a successful poll while the network is connected, and
         * 5000 ms otherwise. The outer null check is re-checked under the lock because onDestroy
         * nulls pollTimer under the same lock. Cancelling the old timer from inside one of its own
         * tasks lets the current run finish.
         */
        private void scheduleNextPoll(boolean hasResult) {
        	if (pollTimer != null) {
        		synchronized (ChatService.this) {
        			if (pollTimer == null) return;
        			pollTimer.cancel();
        			pollTimer = new Timer();
        			pollTask = new LongPollTask(pollGeneration);

        			int delay = 5000;
        			if (hasResult && NetworkHelper.isConnected()) {
        				delay = 100;
        			}
        			try {
                        pollTimer.schedule(pollTask, delay);
                    } catch (IllegalStateException e) {
    	            	CrashReporter.logException(e);
    	            }
        		}

        	}
        }


        /**
         * Returns the number of new messages in the batch. Chat requests always count, while other
         * messages count only when addMessage stored them and they are not an
         * ACCEPTED_CHAT_REQUEST sent by the current user. Along the way it makes sure each sender
         * is cached, marks senders online, and updates each cached user's last message.
         */
        private int processMessages(ArrayList<Message> msgs) {
        	MessagesCache.getInstance().updateOrdering(msgs, true, true);
            boolean hasGift = false;
            int newMessages = 0;

            for (Message m : msgs) {
            	long userId = m.getFromUserId();
                User user = UserCache.getInstance().getUser(userId);
                // A sender is fetched when it is missing from the cache (except user id 0), or
                // when it sent a chat request and has no location string.
                boolean updateUser = user==null && userId!=0;
                if (!updateUser && m.isChatRequest()) {
                	if (user!=null && StringUtils.isEmpty(DisplayFormatter.getLocationString(user))) {
                		updateUser = true;
                	}
                }

                if (updateUser) {
                    user = ProfileApi.getUser(userId);
                    UserCache.getInstance().putUser(user, false);
                    // The user is read back from the cache after putUser, so the later steps work
                    // on the cache's object.
                    user = UserCache.getInstance().getUser(userId);
                }
                if(user!= null)
                	user.setOnline(true); // "You are always online in the eyes of the one you spoke to"

                // save all incoming messages to database, except those that are
                // chat requests.
                if (!m.isChatRequest()) {

                	//count it only if it was actually added, and skip an ACCEPTED_CHAT_REQUEST sent by the current user.
                   boolean added=(MessagesCache.getInstance().addMessage(m, true, Message.ADDED_FROM_CHAT_SERVICE) &&
                        !(m.getMessageType() == Message.Type.ACCEPTED_CHAT_REQUEST && m.getFromUserId()==UserService.getCurrentUserId()));
                	// Any ordinary message from a sender removes that sender's pending chat
                	// request.
                	ChatRequestsCache.getInstance().removeRequestById(m.getFromUserId()); //remove from chat requests if present

                    if (added) {
                        newMessages++;
                    }
                }
                else {
                    newMessages++;
                }

                if (user!= null && UserCache.getInstance().getUser(user.getId())!=null) { //update only if the user is cached
                	User lastMessageUser = UserCache.getInstance().getUser(user.getId());
                	// The last message is replaced only by a strictly newer one: with a stored
                	// timestamp of 1000, a message at 1000 leaves it unchanged.
                	if(lastMessageUser.getLastMessage() == null || m.getTimestamp()>lastMessageUser.getLastMessage().getTimestamp()) {
                		lastMessageUser.setLastMessage(m);
                		if (m.isChatRequest()) {
                			ChatRequestsCache.getInstance().addRequest(user, true);
                		    MessagesCache.getInstance().setActiveUser(user.getId(), false);
                		}
                    }
                }

                // A gift addressed to UserService.getCurrentUserId() dismisses that sender's request.
                // NEW_GIFT is broadcast once per batch.
                if (m.getToUserId() == UserService.getCurrentUserId()
                        && m.getMessageType() == Message.Type.GIFT) {
                    ChatRequestsCache.getInstance().dismissRequest(
                            m.getFromUserId(), false);
                    hasGift = true;
                }

            }

            if (hasGift) {
                sendBroadcast(new Intent("com.belranix.android.NEW_GIFT"));
            }

            return newMessages;
        }

        /**
         * Processes the received notifications and returns the timestamp
         * to store.
         *
         * @param toBeProcessed the received notifications
         */
        private long processNotifications(ArrayList<AppNotification> toBeProcessed, long currentTimestamp, long knownTimestamp) {
        	// Each notification may become the live notification and may be added to the recent
        	// cache, and friend or points notifications flag a refresh of friends. Afterwards the
        	// refresh, live and user broadcasts are sent once each as needed. The returned
        	// timestamp is worked out as follows: with knownTimestamp -1, currentTimestamp 5000
        	// and notifications dated 3000 then 2000, the first gives 3000 and the second gives
        	// max(3000, 5000) = 5000, which equals the stored value and so is not saved.
        	boolean needsRefresh = false;
            boolean needsFriendRefresh = false;
            boolean needsLiveRefresh = false;
            Iterator<AppNotification> i = toBeProcessed.iterator();

            while (i.hasNext()) {
            	AppNotification n = i.next();
            	boolean addToRecentCache=true;

        		// Actionable notifications become the last live notification, except daily-reward
        		// notifications in the plus build; a non-dismissable one stays out of the recent
        		// cache.
        		if(ActionableNotification.class.isInstance(n) && !(AppConfig.isPlusBuild && DailyRewardNotification.class.isInstance(n))) {
        			DebugLog.logVerbose("belranix_longpolling", "receing live notification: " + n.getTitle());
        			AppController.setLastLiveNotification((ActionableNotification)n);
        			addToRecentCache = ((ActionableNotification)n).isDismissable();
        			needsLiveRefresh = true;
        		}

        		// The non-short-circuit | makes addRecent run for every notification even after
        		// needsRefresh is already true.
        		if (addToRecentCache)
                	needsRefresh = NotificationCache.addRecent(n) | needsRefresh;

        		//see if we need to update the timestamp
        		if (n.getDateTime() > knownTimestamp)
        			knownTimestamp = n.getDateTime();
        		else
        			knownTimestamp = Math.max(knownTimestamp, currentTimestamp);

        		//was it to notify a new friend confirmed?
        		if (EarnedPointsNotification.class.isInstance(n) || FriendConfirmedNotification.class.isInstance(n))
        			needsFriendRefresh = true;

        		if(FriendConfirmedNotification.class.isInstance(n)){
        		    Contacts.markStale();
        		}
            }

            DebugLog.logVerbose("belranix_longpolling", "broadcasting nofications");
            // The cache is marked stale for every batch; NotificationCountTask clears the flag
            // once the count has been fetched.
            NotificationCache.setNeedsRefresh(true);

            if (needsRefresh) {
            	//setup counter
            	new NotificationCountTask().execute();
            }

            //if there was a live notification, broadcast a message
            if(needsLiveRefresh) {
            	ChatService.this.sendBroadcast(new Intent("com.belranix.android.LIVE_NOTIFICATION"));
            }

            //notify friend changed if needed
            if (needsFriendRefresh) {
            	ChatService.this.sendBroadcast(new Intent("com.belranix.android.REFRESH_USER"));
            }


            return knownTimestamp;
        }

        /**
         * Fetches the unread notification count on a worker thread, then on completion stores it,
         * clears the refresh flag, and broadcasts NEW_NOTIFICATIONS with the count as
         * NewNotificationsCount.
         */
        class NotificationCountTask extends AsyncTask<Void, Void, Integer> {
            @Override
            protected Integer doInBackground(Void... params) {
                return SoapCalls.getNewNotificationCount();
            }

            @Override
            protected void onPostExecute(Integer result) {
                //setup newNotifications counter
            	NotificationCache.setNewNotificationCount(result);
            	NotificationCache.setNeedsRefresh(false);

            	Intent i = new Intent("com.belranix.android.NEW_NOTIFICATIONS");
            	i.putExtra("NewNotificationsCount", result);

            	ChatService.this.sendBroadcast(i);
            }
        };
    }//LongPollTask

    /**
     * Does nothing when given a null context.
     */
    public static void broadcastNewMessages(Context context) {
        if (context != null)
            context.sendBroadcast(new Intent("com.belranix.android.NEW_MESSAGES"));
    }

    public static boolean getRunning() {
        return running;
    }
}
