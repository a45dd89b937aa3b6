/*
 * Checks the BuzzLikes screen. One account posts a buzz directly on the inherited server, two
 * others like it through server calls, and the poster logs in and opens the screen with the buzz
 * id. likers reads the first names of the adapter's CreatedItem rows, and the test polls until two
 * are listed before comparing them as a set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belranix.android.activities.BuzzLikes;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The likes screen of a buzz lists the users who liked it.
 */
@RunWith(RobolectricTestRunner.class)
public class BuzzLikesTest extends ServerReplacementBase {

    private static List<String> likers(BuzzLikes screen) {
        ListAdapter rows = ((ListView) screen.findViewById(R.id.buzz_likes_list)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // Items that are not CreatedItem are skipped, so other rows in the adapter never add a
            // name, and a null adapter gives an empty list.
            if (rows.getItem(i) instanceof CreatedItem) {
                names.add(((CreatedItem) rows.getItem(i)).getCreator().getFirstName());
            }
        }
        return names;
    }

    @Test
    public void theLikersOfABuzzAreListed() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        String buzzId = new JSONObject(Accounts.call(server, ann[0], "buzzes/add", "status=Hello")).getString("id");
        Accounts.call(server, Accounts.register(server, "bob@example.com", "Bob")[0], "buzzes/" + buzzId + "/like", "");
        Accounts.call(server, Accounts.register(server, "cid@example.com", "Cid")[0], "buzzes/" + buzzId + "/like", "");
        MainScreensTestSupport.logIn("ann@example.com");

        final BuzzLikes screen = Robolectric.buildActivity(BuzzLikes.class,
                new Intent(RuntimeEnvironment.getApplication(), BuzzLikes.class).putExtra("buzzId", buzzId)).setup().get();

        MainScreensTestSupport.waitFor("two likers", () -> likers(screen).size() >= 2);
        // Sets are compared, so the order in which likers are listed does not matter here.
        assertEquals(new HashSet<String>(Arrays.asList("Bob", "Cid")), new HashSet<String>(likers(screen)));
    }
}
