package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.MainScreensTestSupport.waitFor;

import android.content.Intent;
import android.widget.ListView;

import com.belranix.android.activities.FriendsOfUser;
import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Friends on the server replacement: a friendship Ann confirms with the app's calls puts Bob on
 * the friends screen of Ann.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsOfUserTest extends ServerReplacementBase {
    @Test
    public void aConfirmedFriendIsOnTheFriendsScreen() throws Exception {
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        SoapCalls.addPendingFriendship(0, Long.parseLong(bob[1]));
        ContactRestCalls.confirmPendingFriend(Long.parseLong(bob[1]));

        Intent open = new Intent().putExtra("userIdToUseExtra", Long.parseLong(ann[1])).putExtra("usernameExtra", "Ann");
        FriendsOfUser screen = Robolectric.buildActivity(FriendsOfUser.class, open).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.friends_list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof User;
            }
        });

        assertEquals("Bob", ((User) list.getAdapter().getItem(0)).getFirstName());
    }
}
