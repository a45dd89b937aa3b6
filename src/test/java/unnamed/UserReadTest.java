/*
 * Registers Ann and Bob, has Bob hide his distance, then makes Ann's session the app's session and
 * fetches Bob's full profile. The result must be fully loaded, with his id, his name, the city
 * Springfield, a distance of -1 and no friendship.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.FriendStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A profile read from the server (GET users/{id} through ProfileApi.fetchUser).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserReadTest extends PlainCallsBase {

    @Test
    public void anotherUsersFullProfileReadsWithItsPlaceAHiddenDistanceAndNoFriendship() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        // With show_my_distance=false, the distance assertion below expects -1.
        Accounts.call(server, bob[0], "me/privacy", "show_my_distance=false");
        // ProfileApi calls go out with the session held by SoapRequester, so the read is made as
        // Ann.
        SoapRequester.setSessionId(ann[0]);

        User user = ProfileApi.fetchUser(Long.parseLong(bob[1]), true);

        assertTrue(user.isFullProfileLoaded());
        assertEquals(Long.parseLong(bob[1]), user.getId());
        assertEquals("Bob", user.getFirstName());
        assertEquals("Springfield", user.getCity());
        assertEquals(-1, user.getDistance());
        assertEquals(FriendStatus.NOT_FRIEND, user.getFriendStatus());
    }
}
