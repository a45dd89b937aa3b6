/*
 * Calls ChatActions and ChatRestCalls as the account whose session is set on SoapRequester, then
 * reads what the inherited server stored, using Accounts.call as the other account. The send test
 * matches the returned ChatSendResult against the id and dt fields of the peer's history. The
 * refused send targets a user id that no test registers. The history test sends two messages as
 * one account and reads them as the other, and the wink test matches the wink's result with the
 * newest message id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belranix.android.connector.Message;

import java.util.List;

import android.app.Application;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Chat calls against the server replacement: a send (ChatActions.sendChatMessage, as
 * BackgroundChatSendingService does) gives the sent message's id and time, a refused send result 0,
 * which drops the message; the history (ChatRestCalls.getChatMessages) reads into Messages; a wink
 * (ChatActions.sendWink, as the profile's wink button does) arrives in the peer's chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatCallsTest extends PlainCallsBase {

    @Test
    public void aSentMessageGetsTheServersMessageIdAndTime() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        SoapRequester.setSessionId(ann[0]);
        // This is taken before the send, so the server's time for the message, compared in the
        // same milliseconds, must be no earlier.
        long before = System.currentTimeMillis();

        ChatSendResult sent = ChatActions.sendChatMessage(Long.parseLong(bob[1]), "hello Bob");

        JSONObject history = new JSONObject(Accounts.call(server, bob[0], "chats/" + ann[1], null));
        JSONObject message = history.getJSONArray("elements").getJSONObject(0);
        assertEquals(message.getLong("id"), sent.getResult());
        assertEquals(message.getLong("dt"), sent.getTimestamp());
        assertTrue(sent.getTimestamp() >= before);
    }

    @Test
    public void aSendTheServerRefusesGivesResultZero() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        SoapRequester.setSessionId(ann[0]);

        // No account with id 987654321 is registered in this test, so the send is refused and its
        // result is 0.
        assertEquals(0, ChatActions.sendChatMessage(987654321L, "anyone there?").getResult());
    }

    @Test
    public void theHistoryReadsIntoMessagesNewestFirst() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        SoapRequester.setSessionId(ann[0]);
        ChatActions.sendChatMessage(Long.parseLong(bob[1]), "first");
        ChatActions.sendChatMessage(Long.parseLong(bob[1]), "second");
        // The history is read as the recipient, asking for the sender's chat.
        SoapRequester.setSessionId(bob[0]);

        // The list comes back newest first, so index 0 is the second message, sent from the first
        // account to the second.
        List<Message> messages = ChatRestCalls.getChatMessages(Long.parseLong(ann[1]), -1, 20);

        assertEquals(2, messages.size());
        assertEquals("second", messages.get(0).getMessage());
        assertEquals(Long.parseLong(ann[1]), messages.get(0).getFromUserId());
        assertEquals(Long.parseLong(bob[1]), messages.get(0).getToUserId());
        assertEquals("first", messages.get(1).getMessage());
    }

    @Test
    public void aWinkFromAProfileReachesThePeersChat() throws Exception {
        String[] ann = Accounts.register(server, "ann@example.com", "Ann");
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        SoapRequester.setSessionId(ann[0]);
        ChatSendResult wink = ChatActions.sendWink(Long.parseLong(bob[1]));
        SoapRequester.setSessionId(bob[0]);

        // Only the newest message is compared, and it must be the wink that was just sent.
        assertEquals(wink.getResult(), ChatRestCalls.getChatMessages(Long.parseLong(ann[1]), -1, 20).get(0).getId());
    }
}
