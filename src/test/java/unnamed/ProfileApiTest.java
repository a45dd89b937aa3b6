/*
 * Exercises ProfileApi and SearchApi end to end after signUp, inherited from
 * ServerReplacementBase, has created the accounts. One test writes the own profile and reads it
 * back, and the other has a second user search for the first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belranix.android.connector.User;
import com.belranix.android.utils.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The own profile and the search, through ProfileApi and SearchApi with a session from
 * LoginManager, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileApiTest extends ServerReplacementBase {

    @Test
    public void theOwnProfileIsReadAndUpdated() {
        signUp("eve@example.com", "Eve", 1, 2);
        User me = ProfileApi.getMyProfile();
        assertEquals("Eve", me.getFirstName());

        // The trailing arguments are null, zero or empty; the assertions below check only the
        // first name, the about text and that interested-in reads back as 0.
        assertTrue(ProfileApi.updateProfile("Evelyn", 1, 0, 0, 0, 0, "Likes hiking", null, 0, null, "", null));

        me = ProfileApi.getMyProfile();
        assertEquals("Evelyn", me.getFirstName());
        assertEquals("Likes hiking", me.getAbout());
        assertEquals(0, me.getInterestedInInt());
    }

    @Test
    public void aSecondUserIsFoundBySearch() {
        signUp("fay@example.com", "Fay", 1, 2);
        signUp("gus@example.com", "Gus", 2, 1);

        // The preferences come from the profile of Gus, the user signed up last, and the search
        // must return Fay.
        SearchPrefs prefs = new SearchPrefs(ProfileApi.getMyProfile());
        java.util.List<User> found = SearchApi.searchUsers(prefs, 0, 20);

        boolean fay = false;
        for (User user : found) {
            fay |= "Fay".equals(user.getFirstName());
        }
        assertTrue("Fay found by Gus", fay);
    }
}
