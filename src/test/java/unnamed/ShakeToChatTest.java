package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.belranix.android.activities.ShakeToChatActivity;
import com.branovan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shake to chat: a tap on the globe starts the search, and with nobody else shaking it ends with
 * the no-match text.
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
}
