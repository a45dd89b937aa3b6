package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Part 1 of the server replacement: accounts, sessions, profiles, search. */
public class AccountsTest {
	private ServerReplacement server;

	@Before
	public void start() throws Exception {
		server = ServerReplacement.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void registersLogsInReadsAndUpdatesItsProfile() throws Exception {
		assertEquals(server.baseUrl(), System.getProperty("belranix.server.url"));
		Client ann = new Client(server).register("ann@example.com", "Ann", "female", 40.0, -74.0);
		JSONObject me = ann.get("me");
		assertEquals("Ann", me.getString("name"));
		assertEquals(Store.START_POINTS, me.getInt("points"));
		assertEquals(0, me.getJSONObject("profile_images_list").getJSONArray("images").length());

		ann.post("me/update", "name", "Annie", "about", "Hello", "interests", "music,travel");
		me = ann.get("me");
		assertEquals("Annie", me.getString("name"));
		assertEquals("travel", me.getJSONArray("interests").getString(1));

		Client again = new Client(server);
		JSONObject login = again.post("auth/login/mobile", "param0", "ann@example.com", "param1", "pw-Ann");
		assertEquals(0, login.getInt("status_code"));
		again.sid = login.getString("session_id");
		assertEquals(ann.id, again.get("me").getLong("id"));
		assertTrue(again.soap("GCIsLoggedIn").contains("<success>true</success>"));
		again.post("push/register", "token", "t");
		assertEquals(204, again.status);
	}

	@Test
	public void refusesWrongPasswordUnknownSessionAndTakenEmail() throws Exception {
		Client ann = new Client(server).register("ann@example.com", "Ann", "female", 40.0, -74.0);
		Client other = new Client(server);
		JSONObject wrong = other.post("auth/login/mobile", "param0", "ann@example.com", "param1", "guess");
		assertEquals(50, wrong.getInt("status_code"));
		assertFalse(wrong.has("session_id"));
		assertEquals(2, other.post("auth/login/mobile", "param0", "bob@example.com", "param1", "x").getInt("status_code"));
		assertEquals(50, other.post("auth/register/mobile", "param0", "ANN@example.com", "param1", "x").getInt("status_code"));

		other.sid = "unknown";
		other.get("me");
		assertEquals(403, other.status);
		assertTrue(other.soap("GCIsLoggedIn").contains("<success>false</success>"));

		ann.post("me/password/update", "old_password", "guess", "new_password", "new");
		assertEquals(400, ann.status);
		ann.post("auth/logout");
		ann.get("me");
		assertEquals(403, ann.status);
	}

	@Test
	public void searchFindsTheOthersNearestFirstWithTheFilters() throws Exception {
		Client ann = new Client(server).register("ann@example.com", "Ann", "female", 40.0, -74.0);
		Client far = new Client(server).register("far@example.com", "Far", "female", 40.5, -74.0);
		Client near = new Client(server).register("near@example.com", "Near", "female", 40.05, -74.0);
		new Client(server).register("max@example.com", "Max", "male", 40.01, -74.0);

		JSONArray found = ann.get("users/search", "other_gender", "female", "search_level", "2").getJSONArray("elements");
		assertEquals(2, found.length());
		assertEquals(near.id, found.getJSONObject(0).getJSONObject("user").getLong("id"));
		assertEquals(far.id, found.getJSONObject(1).getJSONObject("user").getLong("id"));
		// level 12 (near) reaches 25 miles: Far, 34 miles away, drops out
		assertEquals(1, ann.get("users/search", "other_gender", "female", "search_level", "12").getJSONArray("elements").length());

		near.post("me/privacy", "show_me_in_meet", "false");
		assertEquals(far.id, ann.get("users/search", "other_gender", "female").getJSONArray("elements")
				.getJSONObject(0).getJSONObject("user").getLong("id"));
	}
}
