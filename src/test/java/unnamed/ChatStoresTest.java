package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.MainScreensTestSupport.logIn;
import static unnamed.MainScreensTestSupport.waitFor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belranix.android.activities.Chat;
import com.belranix.android.connector.Message;
import com.belranix.android.services.BackgroundChatHistoryService;
import com.belranix.android.services.BackgroundChatSendingService;
import com.belranix.android.utils.caches.BaseMessagesCache;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chat screen's two local stores: the messages of a chat come back from the message store
 * after a new start of the app and stay there when the user answers, and the last N asked of it
 * are the newest N; the "add to favourites" prompt store keeps a prompt offered across a log-out,
 * so it is not offered again the same day.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatStoresTest extends ServerReplacementBase {

    private static ActivityController<Chat> openChat(long userId) {
        UserCache.getInstance().putUser(ProfileApi.getUser(userId), false);
        return Robolectric.buildActivity(Chat.class,
                new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("userID", userId)).setup();
    }

    private static void send(Chat chat, String... texts) {
        for (String text : texts) {
            ((EditText) chat.findViewById(R.id.chat_media_edittext)).setText(text);
            chat.findViewById(R.id.chat_media_send_btn).performClick();
        }
    }

    /** The rows of the chat's list: each message's text, or "prompt" for the favourites prompt. */
    private static List<String> shown(Chat chat) {
        ListAdapter rows = ((ListView) chat.findViewById(R.id.chatMsgList)).getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int row = 0; row < rows.getCount(); row++) {
            if (rows.getItem(row) instanceof Message) {
                Message m = (Message) rows.getItem(row);
                shown.add(m.getMessageType() == Message.Type.ADD_TO_FAVORITES_PROMPT ? "prompt" : m.getMessage());
            }
        }
        return shown;
    }

    /** As at the app's start: the two stores opened in this test's app, and the server's default config. */
    @Before
    public void newStart() {
        ReflectionHelpers.setStaticField(BaseMessagesCache.class, "instance", null);
        ReflectionHelpers.setStaticField(FavoritePromptCache.class, "dao", new FavoritePromptDao());
        ServerConfigManager.getInstance().replaceConfig(new HashMap<String, String>());
    }

    @Test
    public void aChatComesBackFromTheMessageStoreAfterANewStartAndStaysWhenAnswered() throws Exception {
        long ann = Long.parseLong(Accounts.register(server, "ann@example.com", "Ann")[1]);
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        Accounts.call(server, bob[0], "chats/" + ann + "/send", "message=hello");
        logIn("ann@example.com");
        Chat chat = openChat(Long.parseLong(bob[1])).get();
        Robolectric.buildService(BackgroundChatHistoryService.class).create().startCommand(0, 1);
        waitFor("Bob's message", () -> shown(chat).equals(List.of("hello")));
        send(chat, "first");
        Robolectric.buildService(BackgroundChatSendingService.class).create().startCommand(0, 1);
        waitFor("the message sent", () -> MessagesCache.getInstance().getUnsentMessages().isEmpty());

        newStart(); // nothing in memory
        UserCache.getInstance().clear();
        Chat again = openChat(Long.parseLong(bob[1])).get();
        waitFor("the chat from the store", () -> shown(again).equals(List.of("hello", "first")));
        send(again, "second");
        waitFor("the answer under it", () -> shown(again).equals(List.of("hello", "first", "second")));
    }

    @Test
    public void theLastMessagesAskedOfTheStoreAreTheNewest() throws Exception {
        Accounts.register(server, "eve@example.com", "Eve");
        long fay = Long.parseLong(Accounts.register(server, "fay@example.com", "Fay")[1]);
        logIn("eve@example.com");
        List<String> sent = new ArrayList<String>();
        for (int i = 1; i <= 20; i++) {
            sent.add(String.format("m%02d", i));
        }
        send(openChat(fay).get(), sent.toArray(new String[0]));
        // the sending service's work, run here to its end as its worker thread would
        Robolectric.buildIntentService(BackgroundChatSendingService.class, new Intent()).create().handleIntent();

        newStart(); // nothing in memory, so the 15 come from the store
        List<String> last = new ArrayList<String>();
        for (Message m : MessagesCache.getInstance().getLastMessages(fay, 15)) {
            last.add(m.getMessage());
        }
        assertEquals(sent.subList(5, 20), last);
    }

    @Test
    public void aFavouritesPromptIsNotOfferedAgainTheSameDayAfterALogOut() throws Exception {
        String[] cid = Accounts.register(server, "cid@example.com", "Cid");
        String dee = Accounts.register(server, "dee@example.com", "Dee")[1];
        for (String text : new String[] {"one", "two", "three"}) {
            Accounts.call(server, cid[0], "chats/" + dee + "/send", "message=" + text);
        }
        logIn("dee@example.com");
        ActivityController<Chat> first = openChat(Long.parseLong(cid[1]));
        Robolectric.buildService(BackgroundChatHistoryService.class).create().startCommand(0, 1);
        waitFor("Cid's messages", () -> shown(first.get()).size() == 3);
        send(first.get(), "a", "b", "c"); // three each way within a day
        waitFor("the prompt", () -> shown(first.get()).contains("prompt"));
        first.pause().stop(); // leaving the chat writes the prompt
        LoginManager.logout(RuntimeEnvironment.getApplication());

        logIn("dee@example.com");
        Chat again = openChat(Long.parseLong(cid[1])).get();
        send(again, "d");
        waitFor("d in the chat", () -> shown(again).contains("d"));
        assertFalse("the prompt offered again", shown(again).contains("prompt"));
    }
}
