package com.belranix.android.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.os.SystemClock;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.enums.BelranixMenuRedirector;
import com.belranix.android.connector.jsoncalls.LoginRestCalls;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.List;

import unnamed.AppUtils;
import unnamed.MessagesCache;
import unnamed.PushRegistrar;
import unnamed.DebugLog;
import unnamed.SoapCalls;
import unnamed.StringUtils;

public class BackgroundChatService extends IntentService {

    public BackgroundChatService() {
        super("belranixBackgroundChatService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // check if this device is registered for push notification, if yes then don't run the background service
        // which fetches chat messages via REST calls
        boolean pushDisabled = StringUtils.isEmpty(PushRegistrar.getRegistrationId()) && StringUtils.isEmpty(PushRegistrar.getC2dmRegistrationId());

        if (pushDisabled && ensureAuthenticated() && LoginManager.isSessionValid()) {


            long interval = intent.getLongExtra("INTERVAL", 900000L);

            SharedPreferences settings = getSharedPreferences("CHAT_PREFS", MODE_PRIVATE);
            long lastChatTimestamp = settings.getLong("chat_timestamp", 0);
            boolean receivedPooling = settings.getBoolean("chat_received_pooling", false);

            List<Message> messages = SoapCalls.getChatUpdates(lastChatTimestamp, false);
            DebugLog.logVerbose("skoutcache", "chat messages: " + (messages != null ? messages.size() : "null"));

            boolean hasPooling = (messages != null && !messages.isEmpty());
            hasPooling |= receivedPooling;

            if (hasPooling) {

                MessagesCache.getInstance().updateOrdering(messages, false, true);

                if (messages != null && !messages.isEmpty()) {
                    for (Message message : messages) {
                        MessagesCache.getInstance().addMessage(message, true, Message.ADDED_FROM_BACKGROUND_CHAT_SERVICE);
                    }

                    Message lastMatchMessage = messages.get(messages.size() - 1);
                    getSharedPreferences("CHAT_PREFS", MODE_PRIVATE).edit().putLong("chat_timestamp", lastMatchMessage.getTimestamp()).apply();
                }

                int nrUnRead = MessagesCache.getInstance().getTotalNewMessageCount();
                showUnreadNotification(nrUnRead);
            }

            if (!hasPooling && interval == 900000L) {

                cancelChatAlarm(this);

                // no activity, reschedule with a 15 min interval
                int longInterval = 1000 * 60 * 15;
                scheduleChatAlarm(this, longInterval);

            } else if (hasPooling && interval == 3600000L) {

                cancelChatAlarm(this);

                // activity detected, check more often
                scheduleChatAlarm(this, 900000L);

            }
        }
    }

    public void showUnreadNotification(int messageCount) {

        if (messageCount > 0) {
            final int UNREAD_MESSAGES_NOTIFICATION_ID = 9262;

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String title = getString(R.string.messages_new_received);
            String text = getString(R.string.messages_you_have_unread, messageCount);

            // main intent
            Intent intent = AppUtils.createMeetPeopleIntent(this)
                    .putExtra("belranix_menu_redirect",
                            (Parcelable) BelranixMenuRedirector.GOTO_CHATS)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pending = PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT
            );

            // compose everything
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.statusbar)
                    .setTicker(getString(R.string.messages_new_message_received))
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pending)
                    .build();

            // auto clear notification
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            try {
                //display notification
                mNotificationManager.notify(UNREAD_MESSAGES_NOTIFICATION_ID, notification);

                // play notification sound
                AppUtils.playNotification(this, R.raw.notification, true);
            } catch (Exception e) {
                // failures to show the notification are ignored
            }
        }
    }


    public static void cancelChatAlarm(Context ctx) {
        Intent intent = new Intent("com.belranix.android.CHAT_ALARM").setClass(ctx, BackgroundChatService.class);

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
    }

    public static void scheduleChatAlarm(Context ctx, long interval) {

        Intent intent = new Intent("com.belranix.android.CHAT_ALARM").setClass(ctx, BackgroundChatService.class);
        intent.putExtra("INTERVAL", interval);

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        long repeatingInterval = interval;

        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock
                .elapsedRealtime() + repeatingInterval, repeatingInterval, sender);
    }

    private boolean ensureAuthenticated() {

        boolean resumeOk = false;

        SharedPreferences settings = getSharedPreferences("LOGIN_PREFS", MODE_PRIVATE);

        boolean is_logged_in = settings.getBoolean("isAuthenticated", false);

        if (is_logged_in) {

            String cachedEmail = settings.getString("email", "");
            String cachedPassword = settings.getString("password", "");
            String cachedSessionId = settings.getString("sessionId", "");
            SoapCalls.setSessionId(cachedSessionId);

            if (SoapCalls.isLoggedIn()) {
                // no need to do any login stuff, user is already logged in
                resumeOk = true;
            } else {
                LoginRestCalls.CallResult result = LoginRestCalls.loginMobile(cachedEmail, cachedPassword);
                if (result != null && result.body != null) {

                    cachedSessionId = result.sessionId;

                    settings.edit().putString("sessionId", cachedSessionId != null ? cachedSessionId : "").apply();
                    SoapCalls.setSessionId(cachedSessionId);
                    resumeOk = true;
                }
            }
        }
        return resumeOk;
    }

}
