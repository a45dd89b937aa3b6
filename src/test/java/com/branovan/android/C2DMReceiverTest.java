package com.branovan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belranix.android.activities.Chat;
import com.belranix.android.utils.pushnotifications.ChatNotificationsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppController;
import unnamed.CurrentUser;
import unnamed.LoginPrefs;
import unnamed.MessagesCache;

/** A push as the C2DM library hands it to the receiver, through to what the user sees. */
@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

    private static final long ME = 7;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LoginPrefs.saveAuthenticated(true, app.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE).edit());
        CurrentUser.setUserId(ME);
        AppController.setApplicationVisible(false);
    }

    private void push(String payload) {
        C2DMReceiver receiver = Robolectric.buildIntentService(C2DMReceiver.class).create().get();
        receiver.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload));
    }

    private static String chat(long toId, long messageId) {
        return "{\"view\":\"USERCHAT\",\"customId\":\"5\",\"alert\":\"Anna: hi\",\"sound\":\"default\",\"toId\":" + toId
                + ",\"messageId\":" + messageId + ",\"message\":\"hi\",\"timestamp\":1000,\"fromId\":5}";
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void chatPushIsShownAsChatNotificationThatOpensTheChat() {
        push(chat(ME, 42));

        assertNotNull(MessagesCache.getInstance().findMessageById(42));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChatNotificationsService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ChatNotificationsService.class, started).create().handleIntent();

        Notification shown = shadowOf(notifications()).getNotification(1);
        assertEquals("Anna: hi", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Chat.class.getName(), opens.getComponent().getClassName());
        assertEquals(5, opens.getLongExtra("userID", -1));
    }

    @Test
    public void chatPushForAnotherAccountShowsNothing() {
        push(chat(ME + 1, 43));

        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void otherPushIsShownAsNotificationWhileTheAppIsInTheBackground() {
        push("{\"view\":\"PROFILE\",\"customId\":\"5\",\"aps\":{\"alert\":\"Anna likes you\",\"sound\":\"default\"}}");

        Notification shown = shadowOf(notifications()).getNotification(C2DMReceiver.PUSH_NOTIFICATION_ID);
        assertEquals("Anna likes you", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
