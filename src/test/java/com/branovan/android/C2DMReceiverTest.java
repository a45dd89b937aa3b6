/*
 * Feeds JSON payloads to C2DMReceiver as a C2DM RECEIVE intent and follows each one to what the
 * user sees. A chat push addressed to the current user is cached and handed to
 * ChatNotificationsService, whose notification opens Chat. A chat push addressed to another id
 * shows nothing. Any other push becomes a notification under PUSH_NOTIFICATION_ID, and a tap on it
 * goes to MainActivity, which opens the screen for the push's view. setUp marks the login
 * authenticated and sets the current user id before each test, so ME is the account the pushes are
 * checked against.
 */
package com.branovan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belranix.android.activities.Belranix;
import com.belranix.android.activities.Chat;
import com.belranix.android.activities.NotificationsActivity;
import com.belranix.android.activities.ProfileActivity;
import com.belranix.android.activities.main.MainActivity;
import com.belranix.android.activities.wcmo_wfm.WcmoWfmPopup;
import com.belranix.android.utils.pushnotifications.ChatNotificationsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppController;
import unnamed.CurrentUser;
import unnamed.LoginPrefs;
import unnamed.MessagesCache;
import unnamed.PassportPrefs;
import unnamed.ServerReplacementBase;

/** A push as the C2DM library hands it to the receiver, through to what the user sees. */
@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest extends ServerReplacementBase {

    /**
     * chat(ME, ...) is addressed to the current user, and chat(ME + 1, ...) to someone else.
     */
    private static final long ME = 7;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Stores the authenticated flag in the LOGIN_PREFS preferences, so a push arrives as it
        // would for a logged-in user.
        LoginPrefs.saveAuthenticated(true, app.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE).edit());
        CurrentUser.setUserId(ME);
    }

    private void push(String payload) {
        // Pushes are delivered with the app marked not visible, so they take the background path
        // that posts notifications.
        AppController.setApplicationVisible(false);
        C2DMReceiver receiver = Robolectric.buildIntentService(C2DMReceiver.class).create().get();
        // onHandleIntent is called directly, not queued, so everything the push causes has
        // happened by the time push returns.
        receiver.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload));
    }

    private static String chat(long toId, long messageId) {
        // The payload maps to what the tests check: alert becomes the notification text, messageId
        // is the id MessagesCache is searched by, and fromId 5 is the userID expected on the Chat
        // intent. For example, chat(ME, 42) should cache message 42.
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
        // The receiver does not post the chat notification itself. It starts
        // ChatNotificationsService, which the test then runs by hand with the started intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChatNotificationsService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ChatNotificationsService.class, started).create().handleIntent();

        // Chat notifications are looked up under id 1, while other pushes use
        // PUSH_NOTIFICATION_ID.
        Notification shown = shadowOf(notifications()).getNotification(1);
        assertEquals("Anna: hi", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Chat.class.getName(), opens.getComponent().getClassName());
        assertEquals(5, opens.getLongExtra("userID", -1));
    }

    @Test
    public void chatPushForAnotherAccountShowsNothing() {
        push(chat(ME + 1, 43));

        // An empty service queue shows the receiver stopped before handing the message on.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void otherPushIsShownAsNotificationWhileTheAppIsInTheBackground() {
        // Unlike chat payloads, the alert here sits inside an "aps" object.
        push("{\"view\":\"PROFILE\",\"customId\":\"5\",\"aps\":{\"alert\":\"Anna likes you\",\"sound\":\"default\"}}");

        Notification shown = shadowOf(notifications()).getNotification(C2DMReceiver.PUSH_NOTIFICATION_ID);
        assertEquals("Anna likes you", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void passportExpiringPushWithoutAUsableIdIsShownAndSavesNoDestination() {
        push("{\"view\":\"PASSPORTEXPIRING\",\"aps\":{\"alert\":\"Your passport ends soon\"}}");
        Notification shown = shadowOf(notifications()).getNotification(C2DMReceiver.PUSH_NOTIFICATION_ID);
        assertEquals("Your passport ends soon", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Both pushes share PUSH_NOTIFICATION_ID, so the second notification replaces the first.
        // Its customId is not a usable id, so no passport destination may be saved.
        push("{\"view\":\"PASSPORTEXPIRING\",\"customId\":\"x;Gold;abc\",\"aps\":{\"alert\":\"Gold ends soon\"}}");
        shown = shadowOf(notifications()).getNotification(C2DMReceiver.PUSH_NOTIFICATION_ID);
        assertEquals("Gold ends soon", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(PassportPrefs.getInstance().loadDestination(app));
    }

    /** The intent a tap on the notification of a push with that view and customId starts. */
    private Intent tapped(String view, long customId) {
        // Builds a push with the given view and numeric customId, takes the intent saved in its
        // notification's content PendingIntent, and requires that it targets MainActivity.
        push("{\"view\":\"" + view + "\",\"customId\":\"" + customId + "\",\"aps\":{\"alert\":\"hi\"}}");
        Intent tap = shadowOf(shadowOf(notifications()).getNotification(C2DMReceiver.PUSH_NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    private Intent opened(String screen) {
        // Started activities are popped from the application's queue one at a time, so each call
        // must match the order in which screens start.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen, next.getComponent().getClassName());
        return next;
    }

    @Test
    public void pushesAndTheNotificationsLinkOpenTheirViewOverMeetPeople() {
        long bob = signUp("bob.push@example.com", "Bob", 2, 1);
        signUp("ann.push@example.com", "Ann", 1, 2);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tapped("PROFILE", bob)).setup();
        // Bob's id travels as the PROFILE push's customId and must come out as the profile's
        // userID extra.
        assertEquals(bob, opened(ProfileActivity.class.getName()).getLongExtra("userID", -1));
        // Later taps are delivered with newIntent to the same MainActivity instance rather than
        // building a new one.
        main.newIntent(tapped("WHOCHECKEDYOUOUT", 0));
        // Each default is the opposite of the expected value, so a missing IS_WCMO_POPUP extra
        // fails both checks: who-checked-you-out expects true, hotlist expects false.
        assertTrue(opened(WcmoWfmPopup.class.getName()).getBooleanExtra("IS_WCMO_POPUP", false));
        main.newIntent(tapped("HOTLIST", 0));
        assertFalse(opened(WcmoWfmPopup.class.getName()).getBooleanExtra("IS_WCMO_POPUP", true));

        // The notifications deep link sent to Belranix starts MainActivity. That intent is then
        // given to main, which should open NotificationsActivity.
        Robolectric.buildActivity(Belranix.class, new Intent(Intent.ACTION_VIEW, Uri.parse("belranix://notifications"))).create();
        main.newIntent(opened(MainActivity.class.getName()));
        opened(NotificationsActivity.class.getName());
    }
}
