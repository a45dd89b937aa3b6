package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.content.Intent;
import android.widget.ListView;

import com.belranix.android.activities.Chat;
import com.belranix.android.activities.Chats;
import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat screens as a user taps them: a conversation's row in the chats inbox opens that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRowAndEmojiTest extends ServerReplacementBase {

    /** The server's configuration: the defaults, with the media bar (another test may have left its own). */
    @Before
    public void defaultConfig() {
        ServerConfigManager.getInstance().replaceConfig(new HashMap<String, String>());
    }

    @Test
    public void aTappedInboxRowOpensTheChat() throws Exception {
        String[] ann = Accounts.register(server, "ann.row@example.com", "Ann");
        long bob = Long.parseLong(Accounts.register(server, "bob.row@example.com", "Bob")[1]);
        Accounts.call(server, ann[0], "chats/" + bob + "/send", "message=hi Bob");
        MainScreensTestSupport.logIn("ann.row@example.com");
        Chats chats = Robolectric.buildActivity(Chats.class).setup().get();
        ListView list = (ListView) chats.findViewById(R.id.chat_list);
        int[] row = {-1};
        waitFor("Bob's row in the inbox", () -> {
            for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
                if (list.getItemAtPosition(i) instanceof User && ((User) list.getItemAtPosition(i)).getId() == bob) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        while (shadowOf(chats).getNextStartedActivity() != null) {
            // what the screen started before the tap
        }

        list.performItemClick(list.getChildAt(row[0] - list.getFirstVisiblePosition()), row[0], list.getItemIdAtPosition(row[0]));

        Intent opened = shadowOf(chats).getNextStartedActivity();
        assertEquals(Chat.class.getName(), opened.getComponent().getClassName());
        assertEquals(bob, opened.getLongExtra("userID", -1));
        assertTrue(opened.getBooleanExtra("fromChatsMenu", false));
    }
}
