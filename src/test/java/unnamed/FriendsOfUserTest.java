/*
 * Makes Cal and Dee friends of Ann through the app's own friendship calls, made as Ann. It then
 * opens the friends screen for Ann's id and collects the first names of the User rows in its list
 * adapter. Waiting for the screen's background tasks, counted before the screen is built, makes
 * sure the list is filled before it is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.belranix.android.activities.FriendsOfUser;
import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Friends on the server replacement: the friendships Ann confirms with the app's calls put Cal and
 * Dee on the friends screen of Ann, once each.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsOfUserTest extends ServerReplacementBase {
    @Test
    public void confirmedFriendsAreOnTheFriendsScreenOnceEach() throws Exception {
        String[] cal = Accounts.register(server, "cal@example.com", "Cal");
        String[] dee = Accounts.register(server, "dee@example.com", "Dee");
        // Ann registers last, but the log-in below makes every following call act as her.
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        for (String[] friend : new String[][] {cal, dee}) {
            // For each of the two, a pending friendship with the friend's id is added and then
            // confirmed.
            SoapCalls.addPendingFriendship(0, Long.parseLong(friend[1]));
            ContactRestCalls.confirmPendingFriend(Long.parseLong(friend[1]));
        }

        int running = MainScreensTestSupport.tasksRunning();
        Intent open = new Intent().putExtra("userIdToUseExtra", Long.parseLong(ann[1])).putExtra("usernameExtra", "Ann");
        FriendsOfUser screen = Robolectric.buildActivity(FriendsOfUser.class, open).setup().get();
        MainScreensTestSupport.waitForTasks(running, true);

        ListView list = (ListView) screen.findViewById(R.id.friends_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows that are not users are left out of the names.
            if (list.getAdapter().getItem(i) instanceof User) {
                shown.add(((User) list.getAdapter().getItem(i)).getFirstName());
            }
        }
        // Sorting takes the list's order out of the check. A duplicate row would still leave more
        // than two names and fail.
        Collections.sort(shown);
        assertEquals(Arrays.asList("Cal", "Dee"), shown);
    }
}
