package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Part 3 of the server replacement: pictures, buzz, points and gifts, passport, interested, contacts. */
public class ExtrasTest {
	private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
	private ServerReplacement server;
	private Client ann, bob;

	@Before
	public void start() throws Exception {
		server = ServerReplacement.start();
		ann = new Client(server).register("ann@example.com", "Ann", "female", 40.7, -74.0);
		bob = new Client(server).register("bob@example.com", "Bob", "male", 40.8, -74.0);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void uploadedPictureJoinsTheProfileAndIsServedWithSizeSuffixes() throws Exception {
		JSONObject target = ann.get("images/upload_url", "private", "false");
		ann.call("PUT", target.getString("upload_url"), JPEG, "image/jpeg");
		assertEquals(201, ann.status);
		ann.call("PUT", target.getString("upload_url"), JPEG, "image/jpeg");
		assertEquals(404, ann.status);

		JSONObject pic = ann.post("me/profile_images/add", "image_url", target.getString("media_url"));
		assertTrue(pic.getLong("id") > 0);
		assertEquals(target.getString("media_url"), bob.get("users/" + ann.id).getString("image_url"));
		assertArrayEquals(JPEG, bob.call("GET", target.getString("media_url") + "_tn65.jpg", null, null));
		ann.post("me/profile_images/add", "image_url", server.baseUrl() + "/images/i999");
		assertEquals(400, ann.status);
	}

	@Test
	public void legacyMultipartUploadsSendChatPicturesAndAudio() throws Exception {
		String reply = new String(ann.call("POST", "/support/postMessageImageWithTimestamp.jsp",
				multipart("sessionId", ann.sid, "userId", "" + bob.id), "multipart/form-data; boundary=XyZ"), StandardCharsets.UTF_8);
		String url = tag(reply, "ax21:description");
		assertArrayEquals(JPEG, bob.call("GET", url + "_bg320.jpg", null, null));
		String poll = bob.soap("GCUpdateInfoWithTimestampNoBlocking33", "timeStamp", "0");
		assertTrue(poll.contains("src=&quot;" + url + "&quot;"));

		reply = new String(ann.call("POST", "/support/audio", multipart("sessionId", ann.sid, "userId", "" + bob.id,
				"duration", "3"), "multipart/form-data; boundary=XyZ"), StandardCharsets.UTF_8);
		assertArrayEquals(JPEG, bob.call("GET", tag(reply, "ax21:description") + ".m4a", null, null));
		assertEquals(tag(reply, "ax21:id"), bob.get("chats/" + ann.id).getJSONArray("elements").getJSONObject(1).get("id").toString());
	}

	@Test
	public void giftSpendsPointsAndShowsOnTheReceiversProfile() throws Exception {
		JSONObject rose = ann.get("giftstore/gifts", "category_id", "1").getJSONArray("elements").getJSONObject(0);
		assertTrue(ann.soap("GCSendStoreGift", "userId", "" + bob.id, "giftId", "" + rose.getInt("id")).contains("<success>true"));
		assertEquals(Store.START_POINTS - rose.getInt("points"), ann.get("me").getInt("points"));
		JSONObject gift = bob.get("users/" + bob.id).getJSONObject("gift_list").getJSONArray("gifts").getJSONObject(0);
		assertEquals(rose.getString("name"), gift.getString("name"));
		assertEquals(1, gift.getInt("stock"));

		ann.post("lookatme/bid", "points", "" + (Store.START_POINTS - rose.getInt("points")), "area", "world");
		assertEquals(0, ann.get("me").getInt("points"));
		assertTrue(ann.soap("GCSendStoreGift", "userId", "" + bob.id, "giftId", "" + rose.getInt("id")).contains("<success>false"));
		assertEquals(ann.id, bob.get("lookatme", "area", "world").getJSONArray("elements").getJSONObject(0)
				.getJSONObject("user").getLong("id"));
	}

	@Test
	public void interestedMatchesOnMutualYes() throws Exception {
		JSONArray candidates = new JSONArray(new String(ann.call("GET", "/api/1/interested?limit=10", null, null), StandardCharsets.UTF_8));
		assertEquals(bob.id, candidates.getJSONObject(0).getJSONObject("user").getLong("id"));
		assertFalse(ann.post("interested/yes", "userId", "" + bob.id).getBoolean("isMatched"));
		candidates = new JSONArray(new String(bob.call("GET", "/api/1/interested?limit=10", null, null), StandardCharsets.UTF_8));
		assertTrue(candidates.getJSONObject(0).getBoolean("possibleMatch"));
		assertTrue(bob.post("interested/yes", "userId", "" + ann.id).getBoolean("isMatched"));
		assertEquals(Api.INTERESTED_MATCH, ann.get("me/notifications").getJSONArray("elements").getJSONObject(0).getInt("type"));
		assertEquals(0, new JSONArray(new String(ann.call("GET", "/api/1/interested", null, null), StandardCharsets.UTF_8)).length());
	}

	@Test
	public void passportMovesTheSearchOrigin() throws Exception {
		Client paris = new Client(server).register("paris@example.com", "Pierre", "male", 48.86, 2.35);
		assertEquals(bob.id, firstFound(ann));
		JSONObject dest = ann.post("passport/destinations/search", "search_string", "par").getJSONArray("elements").getJSONObject(0);
		assertEquals(0, ann.post("passport/destinations/goto", "destination_id", "" + dest.getLong("id")).getInt("status_code"));
		assertEquals(paris.id, firstFound(ann));
		assertTrue(ann.get("me").getBoolean("traveling"));
		ann.post("passport/destinations/home");
		assertEquals(bob.id, firstFound(ann));
	}

	@Test
	public void buzzFeedIsNewestFirstWithCommentsAndLikes() throws Exception {
		String first = ann.post("buzzes/add", "status", "first").getString("id");
		String second = ann.post("buzzes/add", "status", "second").getString("id");
		bob.post("buzzes/" + first + "/comments/add", "comment", "nice");
		bob.post("buzzes/" + first + "/like");
		JSONArray feed = bob.get("buzzes", "count", "10").getJSONArray("elements");
		assertEquals(second, feed.getJSONObject(0).getJSONObject("buzz").getString("id"));
		JSONObject one = ann.get("buzzes/" + first, "num_comments", "5");
		assertEquals("nice", one.getJSONObject("comments").getJSONArray("elements").getJSONObject(0).getString("message"));
		assertEquals(1, one.getJSONObject("buzz").getInt("total_num_likes"));
		bob.post("buzzes/" + first + "/delete");
		assertEquals(403, bob.status);
	}

	@Test
	public void favouritesProfileViewsAndFriendsFillTheLists() throws Exception {
		bob.get("users/" + ann.id);
		bob.post("me/favorites/add", "user_id", "" + ann.id);
		assertEquals(bob.id, ann.get("me/whocheckedmeout").getJSONArray("elements").getJSONObject(0)
				.getJSONObject("user").getLong("id"));
		assertEquals(1, ann.get("me").getInt("favorited_me_count"));
		assertEquals("favorite", bob.get("contacts/favorites-and-confirmed-friends").getJSONArray("elements")
				.getJSONObject(0).getString("favorite_status"));

		bob.soap("GCAddPendingFriendshipForAddressBookUser", "inviteId", "1", "inviterId", "" + ann.id);
		bob.post("contacts/confirm-pending-friend", "friend_id", "" + ann.id);
		assertEquals(bob.id, ann.get("users/" + ann.id + "/friends").getJSONArray("elements").getJSONObject(0).getLong("id"));
	}

	private static long firstFound(Client c) throws Exception {
		return c.get("users/search").getJSONArray("elements").getJSONObject(0).getJSONObject("user").getLong("id");
	}

	private static byte[] multipart(String... kv) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("--XyZ\r\n".getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < kv.length; i += 2)
			out.write(("Content-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n--XyZ\r\n")
					.getBytes(StandardCharsets.UTF_8));
		out.write("Content-Disposition: form-data; name=\"Filedata\"; filename=\"f\"\r\nContent-Type: image/jpeg\r\n\r\n"
				.getBytes(StandardCharsets.UTF_8));
		out.write(JPEG);
		out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
