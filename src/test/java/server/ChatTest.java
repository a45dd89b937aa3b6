package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Part 2 of the server replacement: chat, notifications, block, settings. */
public class ChatTest {
	private ServerReplacement server;
	private Client ann, bob;

	@Before
	public void start() throws Exception {
		server = ServerReplacement.start();
		server.pollMillis = 500;
		ann = new Client(server).register("ann@example.com", "Ann", "female", 40.0, -74.0);
		bob = new Client(server).register("bob@example.com", "Bob", "male", 40.1, -74.0);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void longPollReturnsNewMessagesOldestFirstAndHoldsWhileThereAreNone() throws Exception {
		JSONObject sent = ann.post("chats/" + bob.id + "/send", "message", "first");
		assertTrue(sent.getLong("id") > 0);
		ann.post("chats/" + bob.id + "/send", "message", "second");

		String reply = bob.soap("GCGetUpdateInfoWithTimestamp50", "timeStamp", "0");
		assertTrue(reply.contains("<loggedIn>true</loggedIn>"));
		assertTrue(reply.indexOf("first") < reply.indexOf("second"));
		String last = lastDateTime(reply);

		long t0 = System.currentTimeMillis();
		reply = bob.soap("GCGetUpdateInfoWithTimestamp50", "timeStamp", last);
		assertTrue(System.currentTimeMillis() - t0 >= 500);
		assertFalse(reply.contains("messageArray"));
		assertTrue(reply.contains("<loggedIn>true</loggedIn>"));

		Client bobElsewhere = new Client(server);
		bobElsewhere.sid = bob.sid;
		CompletableFuture<String> poll = CompletableFuture.supplyAsync(() -> {
			try {
				return bobElsewhere.soap("GCGetUpdateInfoWithTimestamp50", "timeStamp", last);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Thread.sleep(100);
		t0 = System.currentTimeMillis();
		ann.post("chats/" + bob.id + "/send", "message", "third");
		reply = poll.get();
		assertTrue(System.currentTimeMillis() - t0 < 400);
		assertTrue(reply.contains("third") && !reply.contains("second"));
	}

	@Test
	public void firstMessageIsAChatRequestUntilAnswered() throws Exception {
		ann.post("chats/" + bob.id + "/send", "message", "hi");
		assertEquals(0, bob.get("chats").getJSONArray("elements").length());
		JSONObject requests = bob.get("chats/requests");
		assertEquals(ann.id, requests.getJSONArray("elements").getJSONObject(0).getJSONObject("user").getLong("id"));
		assertEquals(1, requests.getInt("total_unread"));

		bob.post("chats/" + ann.id + "/send", "message", "hello");
		bob.post("chats/" + ann.id + "/mark-as-read");
		assertEquals(0, bob.get("chats/requests").getJSONArray("elements").length());
		assertEquals("hello", bob.get("chats").getJSONArray("elements").getJSONObject(0)
				.getJSONObject("last_message").getString("text"));
		assertEquals("hi", bob.get("chats/" + ann.id).getJSONArray("elements").getJSONObject(0).getString("text"));
		assertEquals(0, bob.get("chats/get_new_messages").getInt("total_unread"));
	}

	@Test
	public void blockedUsersMessagesAreNotDelivered() throws Exception {
		bob.post("contacts/block-user", "blockee_id", "" + ann.id);
		assertEquals(ann.id, bob.get("me/blocked-users").getJSONArray("elements").getJSONObject(0).getLong("id"));
		ann.post("chats/" + bob.id + "/send", "message", "let me in");
		assertFalse(bob.soap("GCUpdateInfoWithTimestampNoBlocking33", "timeStamp", "0").contains("messageArray"));

		bob.post("contacts/unblock-user", "blockee_id", "" + ann.id);
		ann.post("chats/" + bob.id + "/send", "message", "again");
		String reply = bob.soap("GCUpdateInfoWithTimestampNoBlocking33", "timeStamp", "0");
		assertTrue(reply.contains("again") && !reply.contains("let me in"));
	}

	@Test
	public void profileViewsAndFavouritesNotifyTheUser() throws Exception {
		bob.get("users/" + ann.id);
		bob.post("me/favorites/add", "user_id", "" + ann.id);
		JSONObject list = ann.get("me/notifications");
		assertEquals(Api.FAVORITED, list.getJSONArray("elements").getJSONObject(0).getInt("type"));
		assertEquals(Api.CHECKED_YOU_OUT, list.getJSONArray("elements").getJSONObject(1).getInt("type"));
		assertTrue(ann.soap("GCGetNewNotifications29").contains("<count>2</count>"));
		assertTrue(ann.soap("GCGetUpdateInfoWithTimestamp50", "timeStamp", "0").contains("<fromUser><id>" + bob.id));
		ann.post("me/notifications/mark-as-read");
		assertTrue(ann.soap("GCGetNewNotifications29").contains("<count>0</count>"));
	}

	@Test
	public void settingsChangeEmailAndDeleteTheAccount() throws Exception {
		ann.post("me/email/update", "email", "ann@example.org", "password", "pw-Ann");
		Client login = new Client(server);
		assertEquals(0, login.post("auth/login/mobile", "param0", "ann@example.org", "param1", "pw-Ann").getInt("status_code"));
		assertTrue(ann.soap("GCDeleteUser", "reasonId", "1").contains("<success>true</success>"));
		ann.get("me");
		assertEquals(403, ann.status);
		bob.get("users/" + ann.id);
		assertEquals(404, bob.status);
		assertEquals(2, login.post("auth/login/mobile", "param0", "ann@example.org", "param1", "pw-Ann").getInt("status_code"));
	}

	private static String lastDateTime(String reply) {
		Matcher m = Pattern.compile("<dateTime>(\\d+)</dateTime>").matcher(reply);
		String last = null;
		while (m.find())
			last = m.group(1);
		return last;
	}
}
