package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MainScreensTestSupport.waitFor;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import org.robolectric.RuntimeEnvironment;

/**
 * The chat screens as a user taps them: a conversation's row in the chats inbox opens that chat;
 * the media bar's emoji button shows the emoji panel, and an emoji picked there goes into the text.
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

    @Test
    public void anEmojiPickedOnThePanelGoesIntoTheTextField() throws Exception {
        long jan = Long.parseLong(Accounts.register(server, "jan.emoji@example.com", "Jan")[1]);
        Accounts.register(server, "kim.emoji@example.com", "Kim");
        MainScreensTestSupport.logIn("kim.emoji@example.com");
        UserCache.getInstance().putUser(ProfileApi.getUser(jan), false);
        Application app = RuntimeEnvironment.getApplication();
        Chat chat = Robolectric.buildActivity(Chat.class, new Intent(app, Chat.class).putExtra("userID", jan)).setup().get();

        chat.findViewById(R.id.chat_media_smileys_btn).performClick();
        // The tap raises the soft keyboard, which the host lacks: the window shrinks by a keyboard's
        // height, as a device resizes it, and the chat (KeyboardWatchRelativeLayout) shows the panel over it.
        View window = chat.findViewById(R.id.chat_feature_main_holder);
        window.getLayoutParams().height = window.getHeight() - 260;
        window.requestLayout();
        waitFor("the emoji panel", () -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        panel.getContentView().findViewWithTag("\uD83D\uDE00").performClick();

        assertEquals("\uD83D\uDE00", ((EditText) chat.findViewById(R.id.chat_media_edittext)).getText().toString());
        // the whole panel, its category tabs and delete key at the bottom, lies on the screen
        int[] at = new int[2];
        panel.getContentView().getLocationOnScreen(at);
        assertTrue(at[1] + panel.getContentView().getHeight() <= chat.getWindow().getDecorView().getHeight());
    }
}
