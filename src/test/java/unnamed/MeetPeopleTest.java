/*
 * Checks the meet-people list on the main screen. userAt registers each user and moves them to a
 * given latitude on the server, so the list's order depends on distance alone. The first test
 * compares the loaded ids and the drawn names with the expected nearest-first order. The second
 * starts a refresh and watches the list's loading footer. The static userIds and the login are
 * cleared after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.activities.main.MainActivity;
import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen opens on Meet people for a logged-in user and lists the users around, nearest
 * first, from the server replacement's search.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetPeopleTest extends ServerReplacementBase {

    @After
    public void logOut() {
        // userIds is static; clearing it keeps this test's users out of the next test's wait and
        // comparison.
        MeetPeopleActivityFeature.clearUserIds();
        LoginManager.logout(RuntimeEnvironment.getApplication());
    }

    /** Registers a user and moves it north of Springfield by the given latitude. */
    private static long userAt(String name, double latitude) throws Exception {
        String[] user = Accounts.register(server, name.toLowerCase() + "@example.com", name);
        // Every user gets the same longitude, so distances differ only by latitude; user[0] is the
        // session the call is made with.
        Accounts.call(server, user[0], "me/location", "latitude=" + latitude + "&longitude=-75.2");
        return Long.parseLong(user[1]);
    }

    @Test
    public void theMainScreenListsNearbyUsersNearestFirst() throws Exception {
        // Users are registered in the order far, near, middle, so a list in registration order
        // fails; sorted by latitude 40.11, 40.2, 40.3 they become near, middle, far.
        long far = userAt("Far", 40.3);
        long near = userAt("Near", 40.11);
        long middle = userAt("Middle", 40.2);
        Accounts.register(server, "me@example.com", "Me");
        MainScreensTestSupport.logIn("me@example.com");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Waits for at least three ids; the exact comparison below then fails on any extra user.
        MainScreensTestSupport.waitFor("three users", () -> MeetPeopleActivityFeature.userIds.size() >= 3);
        assertEquals(Arrays.asList(near, middle, far), MeetPeopleActivityFeature.userIds);
        // The three users fill the grid's first row; only visible cells are read.
        assertEquals(Arrays.asList("Near", "Middle", "Far"), firstRowNames(main));
    }

    @Test
    public void theLoadingRowShowsWhileAPageLoadsAndHidesOnceItHasArrived() throws Exception {
        String loader = Accounts.register(server, "loader@example.com", "Loader")[0];
        Accounts.call(server, loader, "me/privacy", "show_me_in_meet=false"); // not in the others' lists
        MainScreensTestSupport.logIn("loader@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View loadingRow = loadingRow(main);

        // Pull to refresh: the first page loads again, and its result waits on the main thread.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.pull_refresh_list_wrapper);
        // Reads the private listener by reflection and calls onRefresh directly, as a pull gesture
        // would, without simulating touches.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // Checked before the looper runs, while the page's result is still queued.
        assertEquals(View.VISIBLE, loadingRow.getVisibility());

        // noMoreUsers becoming true marks the arrival of the last page.
        MainScreensTestSupport.waitFor("the last page", () -> MeetPeopleActivityFeature.noMoreUsers);
        assertNotEquals(View.VISIBLE, loadingRow.getVisibility());
    }

    /** The list's first footer, the loading row. */
    private static View loadingRow(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.pull_refresh_list);
        ListAdapter adapter = list.getAdapter();
        // Footers follow the items, so the adapter count minus the footer count is the first
        // footer's index; with 5 entries and 1 footer, that is 4.
        return adapter.getView(adapter.getCount() - list.getFooterViewsCount(), null, list);
    }

    /** The names in the grid's first row of users, as drawn. */
    private static List<String> firstRowNames(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.pull_refresh_list);
        // The header count is the index of the first row of users.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // A row with fewer users than cells hides the rest, so only visible cells count.
            if (row.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(((TextView) row.getChildAt(i).findViewById(R.id.explore_button_name)).getText().toString());
            }
        }
        return names;
    }
}
