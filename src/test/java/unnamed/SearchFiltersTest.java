/*
 * Drives the search filters screen under Robolectric against the server replacement, then checks
 * what reached the server through the account's "me" answer. Each test registers and logs in a
 * user, builds the Search activity, taps its views and presses the down button. It then polls with
 * waitFor until the "search" object holds the expected values. The show-me test sets the shared
 * config's search_filter_mode to showMeList before building the screen. The @After method sets
 * that mode back to an empty value.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.activities.Search;
import com.belranix.android.activities.SearchShowMeOptions;
import com.belranix.android.enums.UserZoomLevel;
import com.branovan.android.R;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The search filters screen sends the chosen distance, and the "show me" choice picked from its
 * list (the server's list mode), to the server and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFiltersTest extends ServerReplacementBase {

    /**
     * Reads one string field of the "search" object in the user's "me" answer. Any failure (no
     * answer, no such object or key, bad JSON) gives null, so the polling conditions below read it
     * as not yet true instead of throwing.
     */
    private static String search(String sid, String key) {
        try {
            return new JSONObject(Accounts.call(server, sid, "me", null)).getJSONObject("search").getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    @After
    public void radioMode() {
        // Runs after every test, including ones that never changed the mode, so a showMeList mode
        // set by one test does not carry into the next through the shared config instance.
        ServerConfigManager.getInstance().mergeConfig(Collections.singletonMap("search_filter_mode", ""));
    }

    @Test
    public void theChosenDistanceIsSavedOnTheServer() throws Exception {
        final String[] me = Accounts.register(server, "me@example.com", "Me");
        MainScreensTestSupport.logIn("me@example.com");
        Search search = Robolectric.buildActivity(Search.class).setup().get();

        // Picks the world zoom, then sends the filters with the down button. The screen is
        // expected to be finishing at once, before the server write is seen.
        search.findViewById(R.id.search_zoom_world).performClick();
        search.findViewById(R.id.searchBtnDown).performClick();

        assertTrue(search.isFinishing());
        // Polled rather than checked at once, since the screen can finish before the server has
        // the value. The level is compared as the decimal text of WORLD's level because the field
        // is read with getString.
        MainScreensTestSupport.waitFor("the world search level on the server",
                () -> String.valueOf(UserZoomLevel.WORLD.getLevel()).equals(search(me[0], "search_level")));
    }

    @Test
    public void guysWhoLikeBothPickedFromTheShowMeListAreSaved() throws Exception {
        final String[] me = Accounts.register(server, "guy.fan@example.com", "Me");
        MainScreensTestSupport.logIn("guy.fan@example.com");
        // Set before the screen is built, so the list mode is in place when the screen sets itself
        // up.
        ServerConfigManager.getInstance().mergeConfig(Collections.singletonMap("search_filter_mode", "showMeList"));
        Search search = Robolectric.buildActivity(Search.class).setup().get();

        search.findViewById(R.id.show_me_row).performClick();
        // The row click starts the options picker. Robolectric does not launch it, so the picker
        // is built by hand from the intent taken off the shadow.
        Intent pick = shadowOf(search).getNextStartedActivity();
        SearchShowMeOptions options = Robolectric.buildActivity(SearchShowMeOptions.class, pick).setup().get();
        ListView list = (ListView) options.findViewById(R.id.list);
        // Scans rows from the last one upward, rendering each row's view through the adapter to
        // read its text. For example, with 4 rows and the match at index 2, it checks row 3, then
        // stops at row 2.
        int row = list.getCount() - 1;
        while (row >= 0 && !"Guys who like both".equals(
                ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text)).getText().toString())) {
            row--;
        }
        list.performItemClick(null, row, row);
        // Hands the picker's result intent back to Search, as the system would for the start made
        // at the row click, before the filters are sent.
        shadowOf(search).receiveResult(pick, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        search.findViewById(R.id.searchBtnDown).performClick();

        // The one list choice must reach the server as two fields: sex "male" and interested_in
        // "both".
        MainScreensTestSupport.waitFor("men who like both in the search on the server",
                () -> "male".equals(search(me[0], "sex")) && "both".equals(search(me[0], "interested_in")));
    }
}
