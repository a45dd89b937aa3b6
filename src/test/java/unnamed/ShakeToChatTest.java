package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belranix.android.activities.ShakeToChatActivity;
import com.branovan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shake to chat: a tap on the globe starts the search; with nobody else shaking it ends with the
 * no-match text, and with another user shaking at the same time both are matched.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeToChatTest extends ServerReplacementBase {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aShakeWithNobodyElseShakingEndsWithNoMatch() throws Exception {
        Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        final Activity screen = Robolectric.buildActivity(ShakeToChatActivity.class).setup().get();

        screen.findViewById(R.id.shakeToChatEarth).performClick();
        assertEquals(screen.getString(R.string.shake_to_chat_searching), text(screen, R.id.shakeToChatTitleText));

        final String sorry = screen.getString(R.string.sorry_frown);
        MainScreensTestSupport.waitFor("the no-match text", () -> sorry.equals(text(screen, R.id.shakeToChatTitleText)));
    }

    @Test
    public void twoUsersShakingAtOnceAreMatched() throws Exception {
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        long cid = Long.parseLong(Accounts.register(server, "cid@example.com", "Cid")[1]);
        MainScreensTestSupport.logIn("cid@example.com");
        final Activity screen = Robolectric.buildActivity(ShakeToChatActivity.class).setup().get();

        screen.findViewById(R.id.shakeToChatEarth).performClick();
        // Cid waits on the server; Bob shakes meanwhile and is paired with him.
        String bobsMatch = null;
        for (int i = 0; i < 50 && (bobsMatch == null || bobsMatch.contains("<status>3<")); i++) {
            Thread.sleep(100);
            bobsMatch = Accounts.soap(server, bob[0], "GCShakeToChat", "latitude", "40.1", "longitude", "-75.2");
        }
        assertTrue(bobsMatch, bobsMatch.contains("<status>1</status><userId>" + cid + "</userId>"));
        final String connected = screen.getString(R.string.connected);
        MainScreensTestSupport.waitFor("the match", () -> connected.equals(text(screen, R.id.shakeToChatTitleText)));
    }
}
