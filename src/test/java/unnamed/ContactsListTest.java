package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.belranix.android.activities.Contacts;
import com.belranix.android.connector.User;
import com.branovan.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user added as a favourite, as the chat and buzz screens add one, is listed on the contacts screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest extends ServerReplacementBase {
    @Test
    public void aFavouriteIsListedInContacts() throws Exception {
        long bob = Long.parseLong(Accounts.register(server, "bob@example.com", "Bob")[1]);
        Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        assertTrue(ProfileApi.addFavorite(bob));

        Contacts screen = Robolectric.buildActivity(Contacts.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.contacts_list);
        MainScreensTestSupport.waitFor("the contacts", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(bob, ((User) list.getAdapter().getItem(0)).getId());
    }
}
