package unnamed;

import static org.junit.Assert.assertTrue;

import com.belranix.android.activities.Search;
import com.belranix.android.enums.UserZoomLevel;
import com.branovan.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The search filters screen sends the chosen distance to the server and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFiltersTest extends ServerReplacementBase {

    private static int searchLevel(String sid) {
        try {
            return new JSONObject(Accounts.call(server, sid, "me", null)).getJSONObject("search").getInt("search_level");
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void theChosenDistanceIsSavedOnTheServer() throws Exception {
        final String[] me = Accounts.register(server, "me@example.com", "Me");
        MainScreensTestSupport.logIn("me@example.com");
        Search search = Robolectric.buildActivity(Search.class).setup().get();

        search.findViewById(R.id.search_zoom_world).performClick();
        search.findViewById(R.id.searchBtnDown).performClick();

        assertTrue(search.isFinishing());
        MainScreensTestSupport.waitFor("the world search level on the server",
                () -> searchLevel(me[0]) == UserZoomLevel.WORLD.getLevel());
    }
}
