/*
 * Checks that notifications created through another user's session reach the logged-in user's
 * screens. Each test registers users and acts as one of them through Accounts.call or viewProfile,
 * then logs in as the other. It then opens a screen or makes the call that screen's loader makes.
 * listShows scans rendered rows, because the list fills asynchronously and must be polled. The
 * static notification cache and the login are reset after each test.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.activities.FlirtBuzz;
import com.belranix.android.activities.NotificationsActivity;
import com.belranix.android.connector.notifications.base.NotificationType;
import com.belranix.android.activities.wcmo_wfm.WhoCheckedYouOut;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Another user's favourite reaches the notifications list (NotificationsActivity with
 * NotificationActionListener) from the server replacement's notifications history, and the
 * who-favorited-me list; a profile view reaches the who-checked-you-out screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsListTest extends ServerReplacementBase {

    @After
    public void logOut() {
        // Resets the static notification cache, then logs out, so no notification or count carries
        // into the next test.
        NotificationCache.reset(true);
        LoginManager.logout(RuntimeEnvironment.getApplication());
    }

    /** Whether a row of the list shows a notification of the type with the title as its first line. */
    private static boolean listShows(Activity screen, NotificationType type, String title) {
        ListView list = (ListView) screen.findViewById(R.id.notifications_list);
        ListAdapter items = list.getAdapter();
        // A null adapter means the list is not ready; listShows then returns false, so the caller
        // keeps polling.
        for (int i = 0; items != null && i < items.getCount(); i++) {
            Object item = items.getItem(i);
            // Entries that are not notifications, or are of another type, are skipped before any
            // row is rendered.
            if (item instanceof AppNotification && ((AppNotification) item).getType() == type) {
                TextView line = (TextView) items.getView(i, null, list).findViewById(R.id.notifications_list_item_line_1);
                if (title.equals(line.getText().toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aFavouriteShowsInTheNotificationsList() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        // Bob favourites Ann through his own session, which gives Ann the notification to look
        // for.
        Accounts.call(server, bob[0], "me/favorites/add", "user_id=" + ann[1]);
        MainScreensTestSupport.logIn("ann@example.com");

        final Activity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();

        MainScreensTestSupport.waitFor("the favourite in the list",
                () -> listShows(screen, NotificationType.Favorited, "Bob added you as a favorite"));
    }

    @Test
    public void aNewNotificationsCountShowsOnTheBell() throws Exception {
        String[] gil = Accounts.register(server, "gil@example.com", "Gil");
        String[] hal = Accounts.register(server, "hal@example.com", "Hal");
        MainScreensTestSupport.logIn("gil@example.com");
        // Counts the running tasks before the screen opens, then waits until they drop back to
        // that number, so the screen's initial count fetch has finished before the counter is
        // read.
        int tasksBefore = MainScreensTestSupport.tasksRunning();
        Activity screen = Robolectric.buildActivity(FlirtBuzz.class).setup().get();
        MainScreensTestSupport.waitForTasks(tasksBefore, true); // the screen's own count fetch: 0
        java.util.ArrayList<View> bell = new java.util.ArrayList<View>();
        // The bell is matched by a content description equal to the notifications string, and
        // exactly one view must match.
        screen.getWindow().getDecorView().findViewsWithText(bell, screen.getString(R.string.notifications),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        org.junit.Assert.assertEquals("the notifications bell in the action bar", 1, bell.size());
        TextView counter = (TextView) bell.get(0).findViewById(R.id.menu_counter);
        org.junit.Assert.assertEquals(View.INVISIBLE, counter.getVisibility());

        // Hal favouriting Gil gives Gil one new notification.
        Accounts.call(server, hal[0], "me/favorites/add", "user_id=" + gil[1]);
        // as ChatService's count task does once the long poll brings a notification
        int count = SoapCalls.getNewNotificationCount();
        NotificationCache.setNewNotificationCount(count);
        screen.sendBroadcast(new Intent("com.belranix.android.NEW_NOTIFICATIONS").putExtra("NewNotificationsCount", count));
        ShadowLooper.idleMainLooper();

        org.junit.Assert.assertEquals(View.VISIBLE, counter.getVisibility());
        // With one new notification, the counter becomes visible and shows "1".
        org.junit.Assert.assertEquals("1", counter.getText().toString());
    }

    @Test
    public void aFavouriteShowsInWhoFavoritedMe() throws Exception {
        String[] cat = Accounts.register(server, "cat@example.com", "Cat");
        String[] dan = Accounts.register(server, "dan@example.com", "Dan");
        Accounts.call(server, dan[0], "me/favorites/add", "user_id=" + cat[1]);
        MainScreensTestSupport.logIn("cat@example.com");

        // the call WhoFavoritedMe's page loader makes
        java.util.List<UserWithLastSeen> who = SoapCalls.getHotlist(Long.parseLong(cat[1]), 0, 20, true);

        org.junit.Assert.assertEquals(1, who.size());
        org.junit.Assert.assertEquals(Long.parseLong(dan[1]), who.get(0).getUser().getId());
        // The last-seen time must be within 60 seconds of now, so it was set by the favourite made
        // during this test.
        org.junit.Assert.assertTrue(System.currentTimeMillis() - who.get(0).getLastSeen() < 60000); // when, shown on the row
    }

    @Test
    public void aProfileViewShowsInWhoCheckedYouOut() throws Exception {
        String[] eve = Accounts.register(server, "eve@example.com", "Eve");
        String[] fin = Accounts.register(server, "fin@example.com", "Fin");
        // Fin views Eve's profile before Eve logs in, which records the visit on the server.
        MainScreensTestSupport.viewProfile("fin@example.com", Long.parseLong(eve[1]));
        MainScreensTestSupport.logIn("eve@example.com");

        Activity screen = Robolectric.buildActivity(WhoCheckedYouOut.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.who_list);
        // Polls until the list's adapter exists and holds at least one viewer.
        MainScreensTestSupport.waitFor("the viewer", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        org.junit.Assert.assertEquals(Long.parseLong(fin[1]), ((UserWithLastSeen) list.getAdapter().getItem(0)).getUser().getId());
    }
}
