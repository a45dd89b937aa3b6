/*
 * Feeds the app the intents the system would deliver: push registration and messages for
 * C2DMReceiver, a notification's reply action, and install-referrer broadcasts. It then checks the
 * outcome on the server replacement or in AdReferrer. Robolectric records started services without
 * running them, so started() takes the last matching intent off the application's queue and the
 * test runs that service by hand. After each test the user is logged out and the messages cache is
 * reset, because its database outlives a test's context.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.belranix.android.services.BackgroundChatSendingService;
import com.belranix.android.utils.login.LoginManager;
import com.belranix.android.utils.pushnotifications.ChatNotificationsService;
import com.branovan.android.C2DMReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the system hands the app: the push library's registration reaches the server as the
 * device's push token after login; a reply typed on a chat notification's reply action reaches the
 * other user's conversation; the install referrer's values are kept where the app reads them, its
 * invite sent at login, an ad referrer's accented word kept whole.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndInstallTest extends ServerReplacementBase {

    @After
    public void logOut() {
        LoginManager.logout(RuntimeEnvironment.getApplication());
        MessagesCache.getInstance().resetAll(); // with its database, which outlives the test's context
    }

    /** The intent the app started the service with last. */
    private static Intent started(Class<?> service) {
        Intent found = null;
        // getNextStartedService removes each intent it returns, so the loop drains the whole
        // queue, keeps the last match and drops the intents started for other services.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                found = i;
            }
        }
        assertNotNull(service.getSimpleName() + " started", found);
        return found;
    }

    @Test
    public void afterLoginTheServerHoldsTheDevicesPushToken() throws Exception {
        Accounts.register(server, "kai@example.com", "Kai");
        MainScreensTestSupport.logIn("kai@example.com");

        // Login starts C2DMReceiver with a registration intent; handling that intent stands in for
        // the push library's answer, and its registration_id extra is the token expected on the
        // server.
        Intent registration = started(C2DMReceiver.class);
        Robolectric.buildIntentService(C2DMReceiver.class, registration).create().handleIntent();

        String token = registration.getStringExtra("registration_id");
        // The match requires "=" directly before the token in the server's pushTokens record.
        MainScreensTestSupport.waitFor("the push token", () -> Accounts.held(server, "pushTokens").contains("=" + token));
    }

    @Test
    public void aReplyFromAChatNotificationReachesTheOtherUsersConversation() throws Exception {
        String[] lia = Accounts.register(server, "lia@example.com", "Lia");
        String me = Accounts.register(server, "mo@example.com", "Mo")[1];
        MainScreensTestSupport.logIn("mo@example.com");
        // The app is marked not visible before the push arrives, the state in which the test
        // expects a notification to be shown.
        AppController.setApplicationVisible(false);
        // 42 is only the payload's messageId; the notification is later looked up by the sender's
        // id.
        chatPushShown(lia, me, 42);

        replyFrom(lia, "on my way");

        MainScreensTestSupport.waitFor("the reply", () -> Accounts.call(server, lia[0], "chats/" + me, null).contains("on my way"));
    }

    @Test
    public void aReplyFromTheFirstOfTwoSendersNotificationsReachesTheFirstSender() throws Exception {
        String[] ada = Accounts.register(server, "ada@example.com", "Ada");
        String[] bo = Accounts.register(server, "bo@example.com", "Bo");
        String me = Accounts.register(server, "cy@example.com", "Cy")[1];
        MainScreensTestSupport.logIn("cy@example.com");
        AppController.setApplicationVisible(false);
        // Two senders with distinct messageIds give two notifications, each found later by its own
        // sender's id.
        chatPushShown(ada, me, 42);
        chatPushShown(bo, me, 43);

        replyFrom(ada, "on my way");

        // Waits until the reply appears in either conversation, so a misrouted reply also ends the
        // wait and the asserts below can tell which one got it.
        MainScreensTestSupport.waitFor("the reply", () -> Accounts.call(server, ada[0], "chats/" + me, null).contains("on my way")
                || Accounts.call(server, bo[0], "chats/" + me, null).contains("on my way"));
        assertFalse("the reply went to Bo", Accounts.call(server, bo[0], "chats/" + me, null).contains("on my way"));
        assertTrue("the reply reached Ada", Accounts.call(server, ada[0], "chats/" + me, null).contains("on my way"));
    }

    /** A favourite's chat push to me, received and shown as its notification. */
    private static void chatPushShown(String[] from, String me, int messageId) {
        // The payload is built as a chat push carries it: customId and fromId are the sender's id,
        // toId is the signed-in user, and favorite is true.
        Robolectric.buildIntentService(C2DMReceiver.class).create().get().onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("payload", "{\"view\":\"USERCHAT\",\"customId\":\"" + from[1] + "\",\"alert\":\"hi\",\"toId\":" + me
                        + ",\"messageId\":" + messageId + ",\"message\":\"hi\",\"timestamp\":1000,\"fromId\":" + from[1] + ",\"favorite\":true}"));
        // Receiving the push starts ChatNotificationsService, and running it with that started
        // intent is what posts the notification.
        Robolectric.buildIntentService(ChatNotificationsService.class, started(ChatNotificationsService.class)).create().handleIntent();
    }

    /** Answers the sender's notification through its wearable Reply action, and runs the sending service the reply starts. */
    private static void replyFrom(String[] sender, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The notification is looked up under the sender's user id parsed as an int, the id each
        // chat notification is expected to be posted under.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(sender[1]));
        // The first WearableExtender action is taken as the Reply action.
        NotificationCompat.Action reply = new NotificationCompat.WearableExtender(shown).getActions().get(0);
        Bundle typed = new Bundle();
        // The text goes under the remote input's own result key, and addResultsToIntent packs it
        // the way the system does for a typed reply.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), text);
        Intent answer = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        // Sending the PendingIntent delivers the filled intent; idling the looper then lets the
        // receiving side run and start the sending service.
        reply.actionIntent.send(app, 0, answer);
        ShadowLooper.idleMainLooper();
        // startCommand runs onStartCommand with the intent the reply started, flags 0 and start id
        // 1.
        Robolectric.buildService(BackgroundChatSendingService.class, started(BackgroundChatSendingService.class)).create().startCommand(0, 1);
    }

    @Test
    public void theInstallReferrersValuesAreKeptAndItsInviteIsSentAtLogin() throws Exception {
        String ivy = Accounts.register(server, "ivy@example.com", "Ivy")[1];
        // Element 0 is what Accounts.call later uses to query the server as Jon.
        String jon = Accounts.register(server, "jon@example.com", "Jon")[0];
        // uid is Ivy's user id, inv_id is an invite id, and adref is the value AdReferrer must
        // expose.
        String referrer = "adref=spring_ad&uid=" + ivy + "&inv_id=77";
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        // The broadcast reaches its receiver only when the main looper runs.
        ShadowLooper.idleMainLooper();

        assertEquals("spring_ad", AdReferrer.getInstance().getAdref());
        assertEquals(referrer, AdReferrer.getInstance().getReferrerString());
        MainScreensTestSupport.logIn("jon@example.com");
        // Once Jon logs in, his pending friends must come to include Ivy, the user named by uid.
        MainScreensTestSupport.waitFor("Ivy's invite", () ->
                Accounts.call(server, jon, "contacts/pending-friends", null).contains("\"id\":" + ivy));
    }

    @Test
    public void anAdReferrersAccentedWordIsKeptWhole() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=ads&adref=caf%C3%A9"));
        ShadowLooper.idleMainLooper();

        assertEquals("caf\u00e9", AdReferrer.getInstance().getAdref());
    }
}
