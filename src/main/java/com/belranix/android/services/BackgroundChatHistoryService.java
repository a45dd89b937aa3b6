/*
 * Works through a queue of pending (message id, user id) pairs kept in MessagesCache, fetching
 * earlier chat history from the server and broadcasting CHAT_HISTORY_UPDATED after each fetch.
 * Each pass reads the last pending pair and fetches either the newest page or the page before a
 * given message, then drops that pair. The loop ends once no pairs remain or no user is signed in.
 */
package com.belranix.android.services;

import android.app.IntentService;
import android.content.Intent;

import com.belranix.android.connector.Message;

import java.util.List;

import unnamed.ChatRestCalls;
import unnamed.MessagesCache;
import unnamed.DebugLog;

public class BackgroundChatHistoryService extends IntentService {

    public BackgroundChatHistoryService() {
        super("belranixBackgrounChatHistoryService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // process pending (message, user) pairs until none are left
        pairsLabel:
        while (MessagesCache.getInstance().getLastPendingPair() != null && UserService.getCurrentUser() != null) {

            long messageId = MessagesCache.getInstance().getLastPendingPair().first;
            long userId = MessagesCache.getInstance().getLastPendingPair().second;

            // A message id of Long.MAX_VALUE with a positive user id names no particular message.
            // In that case only the newest page is fetched, and only while the cache reports no
            // gap for that user.
            if (userId > 0l && messageId == Long.MAX_VALUE) {
                if (!MessagesCache.getInstance().hasGap(userId)) {
                    fetchMessagesBefore(null, userId);
                    getApplicationContext().sendBroadcast(new Intent("com.belranix.android.CHAT_HISTORY_UPDATED"));
                }
            } else {
                Message message = MessagesCache.getInstance().findMessageById(messageId);
                if (!MessagesCache.getInstance().hasGap(userId)) {
                    fetchMessagesBefore(null, userId);
                    getApplicationContext().sendBroadcast(new Intent("com.belranix.android.CHAT_HISTORY_UPDATED"));
                } else if (message != null) {
                    if (!message.isOrdered()) {
                        fetchMessagesBefore(message, userId);
                        getApplicationContext().sendBroadcast(new Intent("com.belranix.android.CHAT_HISTORY_UPDATED"));
                    } else if (message.isOrdered()) {
                        MessagesCache.getInstance().removeLastPendingPair();
                        continue pairsLabel;
                    }
                }
            }
            // The pair is removed even after a failed fetch, so the loop always advances and does
            // not retry that pair.
            MessagesCache.getInstance().removeLastPendingPair();
        }
    }

    private void fetchMessagesBefore(Message m, long userId) {
        DebugLog.logVerbose("skoutcache", "getting messages before: "
                + (m != null ? m.getId() + " " + m.getDescriptionText() : " -1"));

        // A value of -1 asks for the newest messages, and a successful answer in that case also
        // marks the user as up to date in the cache.
        long messageId = m != null ? m.getMessageId() : -1;

        // try to get MORE messages than needed
        List<Message> messages = ChatRestCalls.getChatMessages(userId, messageId, 11);
        if (messages != null) {
            if (messageId == -1) {
                DebugLog.logVerbose("skoutcache", "updating user up-to-date");
                MessagesCache.getInstance().setActiveUser(userId, true);
            }

            for (int i = 0; i < Math.min(messages.size(), 10); i++) {
                messages.get(i).setOrdered(true);

                if (i == (Math.min(messages.size(), 10) - 1)) {
                    if (messages.size() == 11) messages.get(i).setOrdered(false);
                    else messages.get(i).setLastMessage(true);
                }

                MessagesCache.getInstance().addMessage(messages.get(i), false, Message.ADDED_FROM_BACKGROUND_CHAT_SERVICE);
            }

            if (m != null) {
                MessagesCache.getInstance().markAsOrdered(m);
                MessagesCache.getInstance().addMessage(m, false, Message.ADDED_FROM_BACKGROUND_CHAT_SERVICE);
            }

            if (messages.size() == 0) {
                MessagesCache.getInstance().setUserFlag(userId, true);
            }

        } else {
            // wait a bit after a failed request
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
