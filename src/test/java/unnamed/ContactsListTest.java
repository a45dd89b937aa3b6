/*
 * Each test registers accounts on the server replacement, logs in as one of them, and sets up
 * server state through helper calls. It then builds the screen with Robolectric and polls with
 * waitFor until the asynchronous loads have filled the views. listed() waits for a row beyond the
 * list's headers, requires exactly one such row, and returns that user's id; name() reads a row's
 * name text. The invite test sends a browsable VIEW intent through the package manager to the
 * splash activity and passes the intent the splash starts on to Contacts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.belranix.android.activities.Belranix;
import com.belranix.android.activities.Contacts;
import com.belranix.android.activities.invitefriends.InviteFriends;
import com.belranix.android.connector.User;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contacts screen: a user added as a favourite, as the chat and buzz screens add one, is listed;
 * above the list, friend requests are accepted (the friend then listed) or declined, and a user
 * chatted with shows among the recents; an invite link opened while logged in makes the inviter a
 * pending friend. The add-friends screen with an empty address book says no contacts were found.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest extends ServerReplacementBase {
    @Test
    public void aFavouriteIsListedInContacts() throws Exception {
        long gus = Long.parseLong(Accounts.register(server, "gus@example.com", "Gus")[1]);
        Accounts.register(server, "hal@example.com", "Hal");
        MainScreensTestSupport.logIn("hal@example.com");
        // The helper returns true for this call, and the test requires that before the screen is
        // opened.
        assertTrue(ProfileApi.addFavorite(gus));

        // Because listed() asserts exactly one non-header row, Gus must be Hal's only contact.
        assertEquals(gus, listed(Robolectric.buildActivity(Contacts.class).setup().get()));
    }

    @Test
    public void friendRequestsAreAcceptedOrDeclinedAndRecentChatsShow() throws Exception {
        long bob = Long.parseLong(Accounts.register(server, "bob@example.com", "Bob")[1]);
        long cid = Long.parseLong(Accounts.register(server, "cid@example.com", "Cid")[1]);
        long dan = Long.parseLong(Accounts.register(server, "dan@example.com", "Dan")[1]);
        Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        SoapCalls.addPendingFriendship(1, bob); // Bob's and Cid's invites, taken up by Ann
        SoapCalls.addPendingFriendship(2, cid);
        // Dan is neither a friend nor pending, so he can reach the screen only through the recents
        // section.
        ChatActions.sendChatMessage(dan, "Hi Dan");

        Contacts screen = Robolectric.buildActivity(Contacts.class).setup().get();
        final ViewGroup pending = (ViewGroup) screen.findViewById(R.id.contacts_pending);
        final ViewGroup recents = (ViewGroup) screen.findViewById(R.id.contacts_recents);
        // Waits for both sections because they may fill separately; the checks below depend on
        // Bob's row coming before Cid's.
        waitFor("the requests and recents", () -> pending.getChildCount() == 2 && recents.getChildCount() == 1);
        assertEquals("Bob", name(pending.getChildAt(0)));
        assertEquals("Cid", name(pending.getChildAt(1)));
        assertEquals("Dan", name(recents.getChildAt(0)));

        // Accepting Bob removes his row, so Cid moves to index 0, and the decline below acts on
        // him.
        pending.getChildAt(0).findViewById(R.id.list_item_user_accept_friend).performClick();
        waitFor("the accept", () -> pending.getChildCount() == 1);
        assertEquals(bob, listed(screen));
        pending.getChildAt(0).findViewById(R.id.list_item_user_decline_friend).performClick();
        waitFor("the decline", () -> pending.getChildCount() == 0);
        // Once no request rows remain, the section's title is hidden as well.
        assertEquals(View.GONE, screen.findViewById(R.id.contacts_pending_title).getVisibility());
        // These checks query the server rather than the screen: no requests remain, and only Bob
        // became a confirmed friend, so neither the decline nor the recent chat with Dan added
        // anyone.
        assertTrue(ContactRestCalls.getPendingFriends().isEmpty());
        assertEquals(bob, ContactRestCalls.getFavoritesAndConfirmedFriends(0).get(0).getId());
        assertEquals(1, ContactRestCalls.getFavoritesAndConfirmedFriends(0).size());
    }

    @Test
    public void anInviteLinkOpenedWhileLoggedInMakesTheInviterPending() throws Exception {
        Accounts.register(server, "eve@example.com", "Eve");
        MainScreensTestSupport.logIn("eve@example.com");
        // The link is fetched while Eve is logged in, and she is then logged out so that Fay opens
        // it.
        String link = SoapCalls.getAddressBookUrl(); // the link Eve's invites carry
        LoginManager.logout(RuntimeEnvironment.getApplication());
        Accounts.register(server, "fay@example.com", "Fay");
        MainScreensTestSupport.logIn("fay@example.com");

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest routes this link to the splash activity rather than to another
        // screen.
        assertEquals(Belranix.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Only create runs, which is enough for the splash to start its next screen; that intent,
        // still carrying the link, is what builds Contacts.
        Belranix splash = Robolectric.buildActivity(Belranix.class, view).create().get();
        Contacts screen = Robolectric.buildActivity(Contacts.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        final ViewGroup pending = (ViewGroup) screen.findViewById(R.id.contacts_pending);
        waitFor("the inviter", () -> pending.getChildCount() == 1);
        assertEquals("Eve", name(pending.getChildAt(0)));
    }

    @Test
    public void addFriendsWithAnEmptyAddressBookSaysNoContactsWereFound() throws Exception {
        Accounts.register(server, "ivy@example.com", "Ivy");
        MainScreensTestSupport.logIn("ivy@example.com");

        // Under the test runner the phone's address book is empty.
        InviteFriends screen = Robolectric.buildActivity(InviteFriends.class).setup().get(); // no phone contacts
        final View loading = screen.findViewById(R.id.txt_invite_contacts_loading);
        // The loading text being hidden marks the end of the address-book read.
        waitFor("the phone contacts", () -> loading.getVisibility() == View.GONE);
        ListView list = (ListView) screen.findViewById(R.id.list);
        // An empty address book shows the not-found message in the list's empty row.
        assertEquals(screen.getString(R.string.invite_friends_no_contacts_found),
                ((TextView) list.findViewById(R.id.empty_row_text)).getText().toString());
    }

    /** The one user the screen's list shows, once loaded. */
    private static long listed(Contacts screen) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.contacts_list);
        // Waits until the adapter holds more than its header rows, since headers are counted in
        // getCount.
        waitFor("the contacts", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // The first item after the headers is the first real row.
        return ((User) list.getAdapter().getItem(list.getHeaderViewsCount())).getId();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.list_item_user_name)).getText().toString();
    }
}
