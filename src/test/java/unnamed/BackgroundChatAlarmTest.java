/*
 * Puts one waiting message on the server replacement by having a second account send it to the
 * first, logs the first account in, then sends a boot broadcast. Firing the next scheduled alarm
 * through the AlarmManager shadow must start BackgroundChatService. The test runs that service's
 * intent on the test thread before reading the posted notification from the NotificationManager
 * shadow. The after hook empties MessagesCache so later tests do not see this message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belranix.android.services.BackgroundChatService;
import com.branovan.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The background chat alarm: after a boot the alarm the app schedules reaches BackgroundChatService
 * when it fires, and the service posts the unread-message notification for a message waiting on the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundChatAlarmTest extends ServerReplacementBase {

    @After
    public void emptyCache() {
        MessagesCache.getInstance().resetAll(); // with its database, which outlives the test's context
    }

    @Test
    public void theAlarmScheduledAtBootPostsTheUnreadMessages() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        MainScreensTestSupport.logIn("ann@example.com");
        // The second account's session sends to the first account's user id, leaving exactly one
        // unread message.
        Accounts.call(server, bob[0], "chats/" + ann[1] + "/send", "message=hi");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receiver's main-thread work so the alarm is scheduled before it is looked up.
        ShadowLooper.idleMainLooper();

        shadowOf(app).clearStartedServices(); // those the login started
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm in place; firing it sends its pending intent,
        // which the application shadow records as a started service.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Intent fired = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundChatService.class.getName(), fired.getComponent().getClassName());
        // create().handleIntent() runs the service's handling synchronously, so the notification
        // exists once this returns.
        Robolectric.buildIntentService(BackgroundChatService.class, fired).create().handleIntent();

        // Looked up by the id the service posts with; the expected text is the unread-count string
        // formatted for one message.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(9262);
        assertEquals(app.getString(R.string.messages_you_have_unread, 1),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
