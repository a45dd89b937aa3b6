/*
 * Drives the chat screens and background services under Robolectric, signing each user in as the
 * app does, through LoginManager and UserService. Work leaves the main thread through services and
 * AsyncTask, so the tests poll: idle sleeps briefly and runs the main looper, and loops retry a
 * bounded number of times while checking the caches or the server. Services are built by hand from
 * the intents the screens started. The Before and After methods reset the server config, the
 * login, the message and request caches and the static location state, and waitForPollsToEnd joins
 * the long-poll threads so none carry into the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.activities.Chat;
import com.belranix.android.activities.ChatRequests;
import com.belranix.android.activities.Chats;
import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.services.BackgroundChatHistoryService;
import com.belranix.android.services.BackgroundChatSendingService;
import com.belranix.android.services.ChatService;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chat jobs against the server replacement, each user signed in through LoginManager: messages
 * typed in the chat screen go out through the sending service and reach the other user's chat
 * long-poll in order; blank text is not sent; a chat request accepted on the requests screen shows
 * in the chats inbox; a user blocked from the chat screen gets no more messages through; the
 * location service sends the location the location manager reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ServerReplacementBase {

    /** The server's configuration: the defaults (another test may have left its own). */
    @Before
    public void defaultConfig() {
        // Replacing the config with an empty map drops any keys an earlier test set, such as the
        // play services flag set below.
        ServerConfigManager.getInstance().replaceConfig(new HashMap<String, String>());
    }

    @After
    public void logOut() {
        LoginManager.logout(RuntimeEnvironment.getApplication());
        MessagesCache.getInstance().resetAll(); // with its database, which outlives the test's context
        // Without this, cached chat requests from an earlier test could appear as cards on the
        // requests screen.
        ChatRequestsCache.getInstance().clear();
        // the location goes with the process: no later test starts where this one moved to
        ReflectionHelpers.setStaticField(LocationService.class, "lastLocation", null);
        // Drops the LocationCache held in its static field, together with the cleared last
        // location.
        ReflectionHelpers.setStaticField(LocationCache.class, "instance", null);
    }

    /** Signs in as the login screen does, then loads the own profile as UserService does. */
    private static long signIn(String email) {
        // The profile's update flag is cleared before updateCurrentUserProfile runs, and the id
        // returned is the one UserService holds afterwards.
        LoginManager.loginWithRemember(RuntimeEnvironment.getApplication(),
                LoginParams.createWithProfile(email, "secret", null));
        UserService.clearUpdateFlag();
        UserService.updateCurrentUserProfile();
        return UserService.getCurrentUserId();
    }

    /** The sending service's intent among the services started since the last call, or null. */
    private static Intent startedSendingService() {
        Intent found = null;
        // Drains every started service intent, so a later call sees only services started after
        // this one. The last sending-service intent wins, and null means none was started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(BackgroundChatSendingService.class.getName())) {
                found = i;
            }
        }
        return found;
    }

    private static void idle() throws InterruptedException {
        // The short sleep gives worker threads time to post their results before the main looper's
        // queued tasks run.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A poll on its way when the service is destroyed still finishes, and may start the
     * notification count task; both end here, so none of it lands in the next test.
     */
    private static void waitForPollsToEnd() throws InterruptedException {
        // Threads are found by a LongPollTask frame in their stack, and each is joined for at most
        // 60 seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(ChatService.class.getName() + "$LongPollTask")) {
                    thread.join(60000);
                    break;
                }
            }
        }
        // bounded: a task whose result an earlier test never let the main thread deliver waits on
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // At most 100 rounds, each sleeping at least 50 ms, while the AsyncTask pool has active or
        // queued work; the last idle then delivers any final results.
        for (int i = 0; i < 100 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
            idle();
        }
        idle();
    }

    @Test
    public void messagesTypedInTheChatScreenReachTheOtherUsersLongPollInOrder() throws Exception {
        long ann = Long.parseLong(Accounts.register(server, "ann@example.com", "Ann")[1]);
        String[] bobAccount = Accounts.register(server, "bob@example.com", "Bob");
        long bob = Long.parseLong(bobAccount[1]);
        // Bob wrote first, so Ann's answers are no chat request
        Accounts.call(server, bobAccount[0], "chats/" + ann + "/send", "message=hello");
        signIn("ann@example.com");
        // The peer's profile is put in the user cache before the chat screen opens for that user
        // id.
        UserCache.getInstance().putUser(ProfileApi.getUser(bob), false);
        Application app = RuntimeEnvironment.getApplication();
        Chat chat = Robolectric.buildActivity(Chat.class, new Intent(app, Chat.class).putExtra("userID", bob))
                .setup().get();
        EditText input = (EditText) chat.findViewById(R.id.chat_media_edittext);

        for (String text : new String[] {"first", "second"}) {
            input.setText(text);
            chat.findViewById(R.id.chat_media_send_btn).performClick();
            // Each tap starts the sending service, which is then created and given a start command
            // by hand. The loop idles until the unsent queue empties or 100 rounds pass, and the
            // service is destroyed before the next message is typed.
            Intent send = startedSendingService();
            ServiceController<BackgroundChatSendingService> sending =
                    Robolectric.buildService(BackgroundChatSendingService.class, send).create().startCommand(0, 1);
            for (int i = 0; i < 100 && !MessagesCache.getInstance().getUnsentMessages().isEmpty(); i++) {
                idle();
            }
            sending.destroy();
        }
        assertTrue(MessagesCache.getInstance().getUnsentMessages().isEmpty());
        LoginManager.logout(app);
        // The cache is cleared after the logout, so what the second account sees below comes only
        // from its own long poll.
        MessagesCache.getInstance().clearAll();

        signIn("bob@example.com");
        // Creating ChatService starts the long poll. The received list is rebuilt from the cache
        // each round, and the loop ends after two messages or 200 rounds.
        ServiceController<ChatService> poll = Robolectric.buildService(ChatService.class).create();
        List<String> received = new ArrayList<String>();
        for (int i = 0; i < 200 && received.size() < 2; i++) {
            idle();
            received.clear();
            for (Message m : MessagesCache.getInstance().getMessages(ann)) {
                received.add(m.getMessage());
            }
        }
        poll.destroy();
        // The poll is destroyed and its threads are awaited before the assertion, so no poll keeps
        // running into the next test.
        waitForPollsToEnd();

        // Comparing the list's string form checks the order as well as the contents.
        assertEquals("[first, second]", received.toString());
    }

    @Test
    public void theChatScreenShowsTheConversationLoadedByTheHistoryService() throws Exception {
        String[] lea = Accounts.register(server, "lea@example.com", "Lea");
        long max = Long.parseLong(Accounts.register(server, "max@example.com", "Max")[1]);
        Accounts.call(server, lea[0], "chats/" + max + "/send", "message=hello Max");
        signIn("max@example.com");
        long leaId = Long.parseLong(lea[1]);
        UserCache.getInstance().putUser(ProfileApi.getUser(leaId), false);
        Chat chat = Robolectric.buildActivity(Chat.class,
                new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("userID", leaId)).setup().get();

        // The history service is started by hand, and the screen's adapter is scanned each round
        // for a Message carrying the text that was sent before the sign-in.
        Robolectric.buildService(BackgroundChatHistoryService.class).create().startCommand(0, 1);
        ListView list = (ListView) chat.findViewById(R.id.chatMsgList);
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {
            idle();
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                Object item = list.getAdapter().getItem(row);
                shown |= item instanceof Message && "hello Max".equals(((Message) item).getMessage());
            }
        }
        assertTrue(shown);
    }

    @Test
    public void aBlankMessageIsNotSent() throws Exception {
        long jan = Long.parseLong(Accounts.register(server, "jan@example.com", "Jan")[1]);
        Accounts.register(server, "kim@example.com", "Kim");
        signIn("kim@example.com");
        UserCache.getInstance().putUser(ProfileApi.getUser(jan), false);
        Chat chat = Robolectric.buildActivity(Chat.class,
                new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("userID", jan)).setup().get();
        // Drains the services started while the screen opened, so the check after the tap sees
        // only what the tap starts.
        startedSendingService();

        ((EditText) chat.findViewById(R.id.chat_media_edittext)).setText("   ");
        chat.findViewById(R.id.chat_media_send_btn).performClick();

        // Whitespace-only text adds nothing to the unsent queue and starts no sending service.
        assertTrue(MessagesCache.getInstance().getUnsentMessages().isEmpty());
        assertNull(startedSendingService());
    }

    @Test
    public void aChatRequestAcceptedOnTheRequestsScreenShowsInTheInboxWithItsLastMessage() throws Exception {
        String[] cid = Accounts.register(server, "cid@example.com", "Cid");
        String[] deeAccount = Accounts.register(server, "dee@example.com", "Dee");
        long dee = signIn("dee@example.com");
        Accounts.call(server, cid[0], "chats/" + dee + "/send", "message=hi Dee");
        long cidId = Long.parseLong(cid[1]);

        // The count of running tasks is taken before the screen opens, so the later waitForTasks
        // call can wait on the loads the screen itself starts.
        int running = MainScreensTestSupport.tasksRunning();
        ChatRequests requests = Robolectric.buildActivity(ChatRequests.class).setup().get();
        // The accept takes the card shown, and the screen's load makes the cards anew as it comes back.
        MainScreensTestSupport.waitFor("Cid's card, loaded", () -> {
            TextView name = (TextView) requests.findViewById(R.id.chat_request_title_name);
            return requests.findViewById(R.id.chat_requests_progress).getVisibility() == View.GONE
                    && name != null && name.getText().toString().contains("Cid");
        });
        // the loads that the screen started have handed on their requests before the tap
        MainScreensTestSupport.waitForTasks(running, true);
        // The first cached request must be the requester before the accept is tapped, because the
        // accept takes the card that is shown.
        assertEquals(cidId, ChatRequestsCache.getInstance().copyOfRequests().get(0).getId());
        requests.findViewById(R.id.chat_requests_accept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The accept's worker ends in the screen finishing: the inbox is opened after its cache reset.
        MainScreensTestSupport.waitFor("the accept on the server and the requests screen finishing", () ->
                requests.isFinishing() && new JSONObject(Accounts.call(server, deeAccount[0], "chats", null))
                        .getJSONArray("elements").length() > 0);

        // The inbox is opened after the requests screen finished. Its User rows are scanned and
        // the last one is kept, which must be the accepted requester with the request's text as
        // the last message.
        Chats chats = Robolectric.buildActivity(Chats.class).setup().get();
        ListView list = (ListView) chats.findViewById(R.id.chat_list);
        User[] shown = new User[1];
        MainScreensTestSupport.waitFor("Cid in the inbox", () -> {
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                if (list.getAdapter().getItem(row) instanceof User) {
                    shown[0] = (User) list.getAdapter().getItem(row);
                }
            }
            return shown[0] != null;
        });
        assertEquals(cidId, shown[0].getId());
        assertEquals("hi Dee", shown[0].getLastMessage().getMessage());
    }

    @Test
    public void afterBlockingInTheChatScreenTheBlockedUsersMessagesAreNotDelivered() throws Exception {
        String[] eve = Accounts.register(server, "eve@example.com", "Eve");
        String[] fay = Accounts.register(server, "fay@example.com", "Fay");
        signIn("fay@example.com");
        long eveId = Long.parseLong(eve[1]);
        Accounts.call(server, eve[0], "chats/" + fay[1] + "/send", "message=before");
        UserCache.getInstance().putUser(ProfileApi.getUser(eveId), false);
        Chat chat = Robolectric.buildActivity(Chat.class,
                new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("userID", eveId)).setup().get();

        // The block menu item is invoked directly and its dialog confirmed. The loop then waits,
        // for at most 100 rounds, until the server's blocked-users list contains the id.
        chat.onMenuItemSelected(R.id.menu_block);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !Accounts.call(server, fay[0], "me/blocked-users", null)
                .contains("\"id\":" + eveId); i++) {
            idle();
        }
        // This message is sent only after the block is on the server, so it is the one that must
        // not be delivered.
        Accounts.call(server, eve[0], "chats/" + fay[1] + "/send", "message=after");

        List<String> delivered = new ArrayList<String>();
        // The updates are read as the signed-in account, and only the message from before the
        // block comes back.
        for (Message m : SoapCalls.getChatUpdates(0, false)) {
            delivered.add(m.getMessage());
        }
        assertEquals("[before]", delivered.toString());
    }

    @Test
    public void aLocationFromTheLocationManagerIsSentToTheServer() throws Exception {
        // Both location tests share one body and differ only in the server config; each uses its
        // own pair of accounts.
        assertALocationIsSentToTheServer("gus", "hal");
    }

    @Test
    public void aLocationThroughPlayServicesIsSentToTheServer() throws Exception {
        HashMap<String, String> config = new HashMap<String, String>();
        // The Before method's reset keeps this key from reaching other tests.
        config.put("play_services_location_enabled", "true");
        ServerConfigManager.getInstance().replaceConfig(config);
        assertALocationIsSentToTheServer("ivy", "jon");
    }

    /** The second user's location reaches the server, seen as a distance by the first. */
    private void assertALocationIsSentToTheServer(String viewer, String mover) throws Exception {
        String[] gus = Accounts.register(server, viewer + "@example.com", viewer);
        String[] hal = Accounts.register(server, mover + "@example.com", mover);
        signIn(mover + "@example.com");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the service starts, and the loop waits until the service has made
        // a GPS location request, so the simulated location below has a listener.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        for (int i = 0; i < 100 && shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            idle();
        }

        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        paris.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(paris);
        // Starting at 0 keeps the loop going until the server reports a distance above 1000, or
        // 100 rounds pass; the distance is read with the viewer's session, for the mover's record.
        double distance = 0;
        for (int i = 0; i < 100 && distance < 1000; i++) {
            idle();
            distance = new JSONObject(Accounts.call(server, gus[0], "users/" + hal[1], null))
                    .getJSONObject("location").getDouble("distance");
        }
        // The service is destroyed before the assertion, so its location requests end with this
        // test.
        service.destroy();

        assertTrue(distance > 1000);
    }
}
