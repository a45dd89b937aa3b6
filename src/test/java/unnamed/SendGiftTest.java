/*
 * Runs the gift store against the server replacement: two users are registered, the sender logs
 * in, and BuyGifts is opened for the receiver. After the first listed gift is sent, the test
 * checks the confirm text, the toast, the store's result code, the sender's points and the
 * receiver's gifts. sendTheFirstGift waits for the list to fill, calls addGift as a tap would,
 * presses the dialog's positive button and waits for the store to finish. It is package-visible so
 * other tests can reuse it. points reads the balance from the server's "me" answer before and
 * after sending.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.widget.ListView;

import com.belranix.android.activities.BuyGifts;
import com.belranix.android.connector.Gift;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The gift store on the server replacement: Ann picks a gift for Bob and confirms, the messages
 * naming him; the server takes its price from her points, and the gift is on Bob's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SendGiftTest extends ServerReplacementBase {
    @Test
    public void aGiftSentFromTheStoreCostsPointsAndShowsOnTheProfile() throws Exception {
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        // Read before the store opens, so the drop can be checked against the gift's price. For
        // example, 100 points and a 30-point gift must leave 70.
        int pointsBefore = points(ann[0]);

        // The store takes the receiver's id as a long plus the name its messages use; bob[1] holds
        // his id as text.
        Intent open = new Intent().putExtra("userId", Long.parseLong(bob[1])).putExtra("userName", "Bob");
        BuyGifts store = Robolectric.buildActivity(BuyGifts.class, open).setup().get();
        Gift gift = sendTheFirstGift(store);

        assertEquals("Are you sure you want to give this gift to Bob?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("You gave the gift to Bob.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertEquals(pointsBefore - gift.getPoints(), points(ann[0]));
        // Scans all of Bob's gifts for one with the sent gift's id, so any other gifts on his
        // profile do not affect the result.
        boolean onProfile = false;
        for (Gift received : ProfileApi.getUser(Long.parseLong(bob[1])).getGifts()) {
            onProfile |= received.getId() == gift.getId();
        }
        assertTrue(onProfile);
    }

    /** Picks the store's first gift as a tap on it does, confirms, and waits for the store to close. */
    static Gift sendTheFirstGift(final BuyGifts store) throws Exception {
        // Each row after the header is a Pair of a GiftItem and that category's gifts.
        final ListView rows = (ListView) store.findViewById(R.id.categories);
        // Polls because the list may fill in after setup returns. It needs a first category row
        // that holds at least one gift.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // row 0 is the header
                return rows.getAdapter().getCount() > 1 && !giftsOf(rows.getAdapter().getItem(1)).isEmpty();
            }
        });
        Gift gift = giftsOf(rows.getAdapter().getItem(1)).get(0);
        store.addGift(gift); // what a tap on the gift in its row does
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return store.isFinishing();
            }
        });
        return gift;
    }

    /**
     * The unchecked cast assumes the row is such a Pair, so the header row must never be passed
     * here.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<Gift> giftsOf(Object row) {
        return ((Pair<GiftItem, ArrayList<Gift>>) row).second;
    }

    /**
     * getInt throws if the field is missing, which fails the test rather than yielding a default.
     */
    private static int points(String sessionId) throws Exception {
        return new JSONObject(Accounts.call(server, sessionId, "me", null)).getInt("points");
    }
}
