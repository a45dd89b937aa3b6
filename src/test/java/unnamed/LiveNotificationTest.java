/*
 * Builds the FlirtBuzz screen for a logged-in user and has another account act on that user
 * through the server replacement. It then fetches the chat long poll's notifications once and
 * hands the first one to the screen as ChatService does. The banner wrapper's visibility and the
 * banner text are then read from the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belranix.android.activities.FlirtBuzz;
import com.belranix.android.connector.Message;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A notification that arrives with the chat long poll shows as the in-app banner on the open
 * screen, as ChatService hands it on (last live notification, then the LIVE_NOTIFICATION broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveNotificationTest extends ServerReplacementBase {
    @Test
    public void aFavouriteFromTheLongPollShowsAsTheBanner() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        MainScreensTestSupport.logIn("ann@example.com");
        Activity screen = Robolectric.buildActivity(FlirtBuzz.class).setup().get();
        // The favourite is added after the screen is up, so the screen learns of it from the long
        // poll below.
        Accounts.call(server, bob[0], "me/favorites/add", "user_id=" + ann[1]);

        showTheLongPollsNotification(screen);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_notif_wrapper).getVisibility());
        assertEquals("Bob added you as a favorite",
                ((TextView) screen.findViewById(R.id.live_notif_text)).getText().toString());
    }

    @Test
    public void aLikeWhoseSenderIsGoneShowsItsDescriptionAsTheBanner() throws Exception {
        String[] cat = Accounts.register(server, "cat@example.com", "Cat");
        String[] dan = Accounts.register(server, "dan@example.com", "Dan");
        MainScreensTestSupport.logIn("cat@example.com");
        Activity screen = Robolectric.buildActivity(FlirtBuzz.class).setup().get();
        String buzzId = new JSONObject(Accounts.call(server, cat[0], "buzzes/add", "status=Hello")).getString("id");
        Accounts.call(server, dan[0], "buzzes/" + buzzId + "/like", "");
        // Deleting Dan leaves his like with no sender, so the banner shows the buzz's own text,
        // "Hello".
        Accounts.soap(server, dan[0], "GCDeleteUser"); // the like now comes with no sender

        showTheLongPollsNotification(screen);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_notif_wrapper).getVisibility());
        assertEquals("Hello", ((TextView) screen.findViewById(R.id.live_notif_text)).getText().toString());
    }

    /** The long poll's first notification, handed to the screen as the chat service does. */
    private static void showTheLongPollsNotification(Activity screen) {
        List<AppNotification> notifications = new ArrayList<AppNotification>();
        // Only the notifications list is read afterwards. The other lists and the two one-element
        // flags are passed for the call to fill and are never read.
        SoapCalls.fetchChatAndNotifications(0, 20, 0, new ArrayList<Message>(), notifications,
                new ArrayList<ChatEntry>(), new boolean[1], new boolean[1]);
        // The first notification must be an ActionableNotification, or the cast throws; an empty
        // list throws before the cast.
        AppController.setLastLiveNotification((ActionableNotification) notifications.get(0));
        screen.sendBroadcast(new Intent("com.belranix.android.LIVE_NOTIFICATION"));
        // Delivers the broadcast to the screen's receiver, so the banner is shown before the
        // checks.
        ShadowLooper.idleMainLooper();
    }
}
