/*
 * Drives the BlockedUsers screen against the inherited server. Two accounts are registered, the
 * second logs in and blocks the first through ContactRestCalls, and the screen's list is polled
 * until it fills. The test then clicks the first row's unblock button, confirms the dialog and
 * polls the server's user record until its blocked flag clears, before checking the button label
 * and the profile intent the row starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.activities.BlockedUsers;
import com.belranix.android.activities.ProfileActivity;
import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Blocking on the server replacement: a user blocked with the app's call is listed by the blocked
 * users screen, its Unblock button (after Yes) unblocks them on the server, and then a tap on the
 * row opens their profile.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedUsersTest extends ServerReplacementBase {
    @Test
    public void aBlockedUserIsListedAndCanBeUnblocked() throws Exception {
        // Index 0 of a registered account is used as its session id for server calls, and index 1
        // as its numeric user id.
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");

        ContactRestCalls.blockUser(Long.parseLong(bob[1]));
        final BlockedUsers screen = Robolectric.buildActivity(BlockedUsers.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The wait ends only when the adapter holds more than one item; the first item is
                // then expected to be the blocked user.
                return list.getAdapter().getCount() > 1;
            }
        });

        assertEquals("Bob", ((User) list.getAdapter().getItem(0)).getFirstName());
        // This row is kept, so the label checked after the unblock is read from the same views the
        // click went through.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.unblock).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                try {
                    // The record is read with the logged-in account's session, so the blocked flag
                    // is that account's view of the other. Any failure is rethrown as an
                    // AssertionError rather than being read as false.
                    return !new JSONObject(Accounts.call(server, ann[0], "users/" + bob[1], null)).getBoolean("blocked");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Once unblocked, the same button shows the block label.
        assertEquals(screen.getString(R.string.block), ((TextView) row.findViewById(R.id.unblock)).getText().toString());

        // Once unblocked, a tap on the row opens Bob's profile.
        row.performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(Long.parseLong(bob[1]), profile.getLongExtra("userID", -1));
    }
}
