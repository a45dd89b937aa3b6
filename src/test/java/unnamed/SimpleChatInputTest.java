/*
 * Registers two users, logs in as Ann and sets the server config so chat_media_enabled is false,
 * then opens the chat with Bob and checks that the message field sits directly in ChatInputSimple.
 * It types a text and clicks send, then runs BackgroundChatSendingService itself from the intent
 * the click started. It polls the server with Bob's session until the chat with Ann holds the
 * text. The @After method logs out and empties the message cache and config, so a later test
 * starts without this login, cached messages or the media switch.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belranix.android.activities.Chat;
import com.belranix.android.activityfeatures.chat.ChatInputSimple;
import com.belranix.android.services.BackgroundChatSendingService;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * With chat media turned off by the server's config, the chat screen uses the simple input bar: a
 * message typed there and sent with its send button reaches the other user on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleChatInputTest extends ServerReplacementBase {

    @After
    public void logOut() {
        LoginManager.logout(RuntimeEnvironment.getApplication());
        MessagesCache.getInstance().clearAll();
        ServerConfigManager.getInstance().replaceConfig(new HashMap<String, String>());
    }

    @Test
    public void aMessageSentFromTheSimpleInputReachesTheOtherUser() throws Exception {
        // Element 1 of the registration result holds the numeric user id. Element 0 is what is
        // passed as the session to Accounts.call.
        long ann = Long.parseLong(Accounts.register(server, "ann.simple@example.com", "Ann")[1]);
        String[] bob = Accounts.register(server, "bob.simple@example.com", "Bob");
        long bobId = Long.parseLong(bob[1]);
        MainScreensTestSupport.logIn("ann.simple@example.com");
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("chat_media_enabled", "false");
        ServerConfigManager.getInstance().replaceConfig(config);
        UserCache.getInstance().putUser(ProfileApi.getUser(bobId), false);
        // setup() takes the Chat screen through create to resume, with Bob's id in the "userID"
        // extra.
        Chat chat = Robolectric.buildActivity(Chat.class,
                new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("userID", bobId)).setup().get();

        EditText input = (EditText) chat.findViewById(R.id.msgText);
        // The field's parent is the bar the screen chose, so this checks that the config switch
        // picked the simple one.
        assertTrue(input.getParent() instanceof ChatInputSimple);
        input.setText("hello from the simple bar");
        chat.findViewById(R.id.sendBtn).performClick();
        // Robolectric queues the services an app starts without running them. The loop pops
        // entries and drops every one that is not the sending service. If the queue runs out
        // first, the test ends with an exception.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!send.getComponent().getClassName().equals(BackgroundChatSendingService.class.getName())) {
            send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Building the service from the captured intent and calling startCommand with flags 0 and
        // start id 1 is what actually runs the send.
        ServiceController<BackgroundChatSendingService> sending =
                Robolectric.buildService(BackgroundChatSendingService.class, send).create().startCommand(0, 1);

        // The send may finish on another thread, so the check is repeated until chats/<Ann's id>,
        // read as Bob, contains the text.
        MainScreensTestSupport.waitFor("the message on the server", () -> {
            try {
                return Accounts.call(server, bob[0], "chats/" + ann, null).contains("hello from the simple bar");
            } catch (Exception e) {
                // The lambda must return a boolean, so a failed server call is rethrown unchecked
                // and fails the test.
                throw new AssertionError(e);
            }
        });
        sending.destroy();
    }
}
