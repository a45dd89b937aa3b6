/*
 * Plays both sides of a mutual yes through two log-ins on the server replacement: Bob's yes goes
 * through the REST call, and Ann's through the interested screen and its confirmation dialog. Each
 * step waits with MainScreensTestSupport.waitFor, which runs main-thread messages until its
 * condition holds. The conditions cover the user cache, the screen's alpha, the activities started
 * and the match screen's views. The last step logs in as Bob again to see the server report the
 * match from his side.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belranix.android.activities.Chat;
import com.belranix.android.activities.swipepagers.InterestedActivity;
import com.belranix.android.activities.swipepagers.InterestedMatch;
import com.branovan.android.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Interested on the server replacement: Bob says yes to Ann with the app's call (no match yet);
 * Ann's interested screen shows Bob's card, and her yes makes the match, which opens the match screen;
 * its chat button opens the chat with Bob.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestedMatchTest extends ServerReplacementBase {
    @Test
    public void twoYesesMakeAMatch() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        final String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        MainScreensTestSupport.logIn("bob@example.com");
        // False here, because Ann has not said yes, so Bob's yes alone makes no match.
        assertFalse(InterestedRestCalls.expressInterest(Long.parseLong(ann[1])));

        MainScreensTestSupport.logIn("ann@example.com");
        final InterestedActivity screen = Robolectric.buildActivity(InterestedActivity.class).setup().get();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Bob's card is loaded and comes first, so the yes below is for him.
                return UserListCache.getInstance().indexOf(Long.parseLong(bob[1])) == 0;
            }
        });
        // the cards and their buttons fade in once loaded
        waitFor(() -> screen.findViewById(R.id.pager).getAlpha() == 1f
                && screen.findViewById(R.id.chat_requests_button_holder).getAlpha() == 1f);
        screen.findViewById(R.id.chat_requests_accept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final long bobId = Long.parseLong(bob[1]);
        // A one-element array lets the anonymous class keep the intent it finds.
        final Intent[] match = new Intent[1];
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Each poll takes one started intent off the queue, so intents for other screens
                // are passed over and lost. The match intent is kept once it has been seen.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && InterestedMatch.class.getName().equals(next.getComponent().getClassName())) {
                    match[0] = next;
                }
                return match[0] != null;
            }
        });

        // -1 comes back if the extra is missing, which fails the check.
        assertEquals(bobId, match[0].getLongExtra("userId", -1));
        final InterestedMatch matchScreen = Robolectric.buildActivity(InterestedMatch.class, match[0]).setup().get();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((TextView) matchScreen.findViewById(R.id.match_name_textview)).getText().toString().contains("Bob");
            }
        });
        // with its floating smileys drifting behind, the match still shows the way to chat
        final ViewGroup wrapper = (ViewGroup) matchScreen.findViewById(R.id.match_wrapper_layout);
        // More than 20 children means the smileys have been added to the wrapper; a height above 0
        // means the chat button has been laid out.
        waitFor(() -> wrapper.getChildCount() > 20 && matchScreen.findViewById(R.id.match_chat_button).getHeight() > 0);
        // which opens the chat with Bob
        while (shadowOf(matchScreen).getNextStartedActivity() != null) {
            // what the screens started before the tap
        }
        // The queue was emptied just above, so the next started activity is the one this click
        // starts.
        matchScreen.findViewById(R.id.match_chat_button).performClick();
        Intent chat = shadowOf(matchScreen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(bobId, chat.getLongExtra("userID", -1));
        assertTrue(chat.getBooleanExtra("fromInterested", false));
        MainScreensTestSupport.logIn("bob@example.com");
        final long annId = Long.parseLong(ann[1]);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Now true, because Ann's yes has made the pair a match; the call is repeated
                // until the server reports it.
                return InterestedRestCalls.expressInterest(annId);
            }
        });
    }
}
