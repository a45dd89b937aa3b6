/*
 * Sends each unsent chat message held in MessagesCache, but only when a user is signed in and the
 * network is connected. Each message is skipped as malformed, filtered out by type, or sent as a
 * picture or as text with up to three attempts. Outcomes are collected first and applied to the
 * cache only after the loop: failed and malformed messages are deleted, and sent ones are replaced
 * using the server's result. Finally, it clears the unsent flag if nothing remains and broadcasts
 * two chat-update intents.
 */
package com.belranix.android.services;

import android.app.IntentService;
import android.content.Intent;

import com.belranix.android.connector.Message;
import com.belranix.android.utils.caches.BaseMessagesCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import unnamed.AppController;
import unnamed.ChatActions;
import unnamed.ChatSendResult;
import unnamed.EventLogger;
import unnamed.MessagesCache;
import unnamed.NetworkHelper;
import unnamed.DebugLog;
import unnamed.SoapCalls;

public class BackgroundChatSendingService extends IntentService {

    public BackgroundChatSendingService() {
        super("belranixBackgroundMessageSendingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (UserService.getCurrentUserId() != 0l && NetworkHelper.isConnected()) {

            // find unsent messages for all users
            TreeSet<BaseMessagesCache.ComparablePair<Message, Long>> msgs = MessagesCache.getInstance().getUnsentMessages();

            // results of successfully sent messages
            HashMap<Message, Long> timestamps = new HashMap<Message, Long>();

            // messages to delete
            List<Message> failedMessages = new ArrayList<Message>();
            if (msgs != null && msgs.size() > 0) {

                for (Iterator<BaseMessagesCache.ComparablePair<Message, Long>> i = msgs.iterator(); i.hasNext(); ) {

                    BaseMessagesCache.ComparablePair<Message, Long> toSend = i.next();

                    Message msg = toSend.first;
                    long toUserId = toSend.second;

                    // Messages that are null or have no text, "%%TEMP%%" placeholders, and
                    // messages addressed to the current user are never sent; the non-null ones
                    // among them are queued for deletion.
                    if (msg == null || msg.getText() == null || msg.getText().startsWith("%%TEMP%%") || toUserId == UserService.getCurrentUserId()) {

                        // mark for deletion all malformed messages
                        if (msg != null) failedMessages.add(msg);
                        continue;
                    }

                    // Messages rejected by isSendable stay in the cache untouched, with no send
                    // attempt and no status change.
                    if (isSendable(msg)) {

                        if (DebugLog.debugEnabled) {
                            DebugLog.logVerbose("skoutcache", "sending message: "
                                    + msg.getMessageId() + "; " + toUserId + "; to: " + msg.getToUserId() + "; from:" + msg.getFromUserId()
                                    + "; " + (msg.getMessage() != null ? msg.getMessage().substring(0, Math.min(msg.getMessage().length(), 10)) : "null")
                                    + "; type: " + msg.getMessageType());
                        }


                        long result = -1;
                        int tries = 0;
                        int maxTries = 3;
                        // A result of -99 is a retryable failure: the loop waits 2 s and tries
                        // again. Any other non-positive result queues the message for deletion at
                        // once. Setting tries to maxTries + 1 ends the loop after a success or a
                        // permanent failure. For example, -99, -99, 42 means the message is sent
                        // on the third try. Three results of -99 leave it marked Failed but still
                        // in the cache.
                        while (tries < maxTries) {
                            // A positive picture id takes precedence over text. A message with
                            // neither leaves result at -1, which falls through to the deletion
                            // branch.
                            if (msg.getPictureId() > 0l) {
                                result = SoapCalls.postChatPicture(toUserId, msg.getPictureId());
                            } else if (msg.getMessage() != null && msg.getMessage().length() > 0) {
                                ChatSendResult sendRes = ChatActions.sendChatMessage(toUserId, msg.getMessage());
                                result = sendRes.getResult();
                                if (result > 0) {
                                    // Only the text path updates the message's timestamp from the
                                    // server response.
                                    msg.setTimestamp(sendRes.getTimestamp());
                                }
                            }

                            if (result > 0) {
                                // successfully sent
                                if (DebugLog.debugEnabled) {
                                  DebugLog.logVerbose("skoutcache", "seems successful, message: " + msg.getMessageId());
                                }
                                // The positive result is stored for this message and passed to
                                // replaceMessage later; a 300 ms pause follows each successful
                                // send.
                                timestamps.put(msg, result);
                                tries = maxTries + 1;
                                try {
                                    Thread.sleep(300);
                                } catch (Exception exc) {
                                }
                            } else if (-99 == result) {
                              if (DebugLog.debugEnabled) {
                                DebugLog.logVerbose("skoutcache", "not success, retry..., message: " + msg.getMessageId());
                              }
                                tries++;
                                // wait a bit and retry to send the message
                                try {
                                    Thread.sleep(2000);
                                } catch (Exception exc) {
                                }
                            } else {
                              if (DebugLog.debugEnabled) {
                                DebugLog.logVerbose("skoutcache", "result is " + result + "; deleting message");
                              }
                                tries = maxTries + 1;
                                failedMessages.add(msg);
                            }
                        }

                        // Each attempted message gets a status: a non-positive final result means
                        // Failed, and a positive one means Successful and also logs a completion
                        // event.
                        markSendStatus(result, msg);

                    }
                }

                // delete failed and malformed messages
                for (Message failedMessage : failedMessages) {
                    // Deletions and replacements are applied only after the loop has finished
                    // walking the unsent set.
                    MessagesCache.getInstance().deleteMessage(failedMessage);
                }

                // update sent messages with the server's result
                List<Message> msgc = new ArrayList<Message>(timestamps.keySet());
                for (Message tmpMsg : msgc) {
                    MessagesCache.getInstance().replaceMessage(tmpMsg, timestamps.get(tmpMsg));
                }

                // The flag is cleared only when a fresh read finds no unsent messages, so messages
                // that ran out of retries keep it set.
                if (MessagesCache.getInstance().getUnsentMessages().size() == 0) {
                    MessagesCache.setUnsentFlag(false);
                }

                AppController.getApp().
                        sendBroadcast(new Intent("com.belranix.android.NEW_CHAT_MESSAGE_ADDED"));
                AppController.getApp().sendBroadcast(new Intent(
                        "com.belranix.android.NEW_CHAT_MESSAGE_UPDATE_FROM_SERVER"));
            }
        }
    }

    private void markSendStatus(long result, Message msg) {
        if (result <= 0) {
            msg.setSendStatus(Message.SendStatus.Failed);
        } else {
            EventLogger.getInstance().logEvent("Chat - Send Complete");
            msg.setSendStatus(Message.SendStatus.Successful);
        }
    }

    /**
     * This service never sends audio, gift, fake-anonymous or add-to-favorites-prompt messages,
     * nor picture messages whose picture id is -1.
     */
    private boolean isSendable(Message m) {
        if (m != null
                && m.getMessageType() != Message.Type.AUDIO
                && m.getMessageType() != Message.Type.GIFT
                && m.getMessageType() != Message.Type.FAKE_ANONYMOUS
                && m.getMessageType() != Message.Type.ADD_TO_FAVORITES_PROMPT
                && !(m.getMessageType() == Message.Type.PICTURE && m.getPictureId() == -1)) {
            return true;
        }
        return false;
    }
}
