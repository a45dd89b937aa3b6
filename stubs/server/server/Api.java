/*
 * Part of the server replacement that stands in for the app's backend for local runs and tests:
 * the app's REST, SOAP, upload and picture calls over the Store, answered in the JSON and SOAP
 * shapes the app's client code reads.
 */
package server;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.ServerReplacement.Fail;
import server.ServerReplacement.Reply;
import server.Store.Buzz;
import server.Store.Comment;
import server.Store.Dest;
import server.Store.Gift;
import server.Store.Msg;
import server.Store.Notif;
import server.Store.Pic;
import server.Store.User;

final class Api {
	static final String TEXT = "message.type.text", IMAGE = "message.type.image", GIFT = "message.type.gift",
			AUDIO = "message.type.audio";
	/** Notification types (NotificationType ids). */
	static final int CHECKED_YOU_OUT = 53, FAVORITED = 54, BACKSTAGE_UNLOCKED = 62, FRIEND_CONFIRMED = 64,
			BUZZ_COMMENT = 65, BUZZ_LIKE = 66, INTERESTED_MATCH = 122;
	/** ServerConfiguration values this server chooses: the main screen, the REST picture upload, no accelerator, no ads. */
	static final String[][] CONFIG = {{"main_activity_enabled", "true"}, {"use_new_picture_upload", "false"},
			{"velsa_rex_enabled", "false"}, {"kwicr_enabled", "false"}, {"ads_enabled", "false"},
			{"points_enabled", "true"}, {"privacy_settings_enabled", "true"}};
	/** The kinds of push a user may turn off, with their labels (English whatever the locale). */
	static final String[][] PUSH_KINDS = {{"chats", "Chats"}, {"profile_views", "Profile views"},
			{"favorites", "Favorites"}, {"buzz", "Buzz"}};
	/** Points plans offered for purchase: id, points, price in USD, description (the points screen shows five, the rest as "N% off"). */
	static final Object[][] POINTS_PLANS = {{1, 100, "1.99", "100 points"}, {2, 300, "4.99", "16% off"},
			{3, 600, "8.99", "25% off"}, {4, 1200, "14.99", "37% off"}, {5, 2500, "24.99", "50% off"}};
	/**
	 * Darwin challenges: rule id, trigger view, result view, title, message, opt-in and opt-out
	 * labels; rule 1 is for users with no profile picture (on feature-me, to the picture screen),
	 * rule 2 for users who never posted a buzz (on the profile editor, to the buzz post screen).
	 */
	static final String[][] DARWIN_RULES = {{"1", "SKRuleViewFeatureMe", "SKRuleViewProfilePictureEdit",
			"Show your face", "Profiles with a picture get far more chats.", "Add a picture", "Not now"},
			{"2", "SKRuleViewProfilePictureEdit", "SKRuleViewBuzzPost", "Say hello",
			"Post your first buzz for the people nearby.", "Post a buzz", "Not now"}};

	private final ServerReplacement server;
	private final Store s;
	private final String base;

	Api(ServerReplacement server, Store store, String base) throws IOException {
		this.server = server;
		this.s = store;
		this.base = base;
		for (Gift g : Store.GIFTS)
			s.media.put("g" + g.id, drawGift(g.id));
	}

	// ---------------------------------------------------------------------------------- REST

	Reply rest(String method, String path, Map<String, String> p, String sid) throws Exception {
		synchronized (s) {
			switch (path) {
				case "auth/login/mobile":
					return login(p);
				case "auth/register/mobile":
					return register(p);
				case "auth/social-login":
				case "auth/social-register":
					return social(p, path.endsWith("register"));
				case "auth/password/remind":
					return json(o("success", s.byEmail(p.getOrDefault("email", "")) != null));
				case "data/send-batch": // analytics, also from a device not logged in yet
					s.dataBatches.add(p.get("messages"));
					return ok();
				case "config":
				case "config/user":
					JSONArray config = new JSONArray();
					for (String[] c : CONFIG)
						config.put(o("name", c[0], "value", c[1]));
					return json(config);
			}
			User me = s.bySession(sid);
			if (me == null)
				throw new Fail(403);
			long id = 0;
			StringBuilder route = new StringBuilder();
			for (String seg : path.split("/")) {
				route.append(route.length() == 0 ? "" : "/");
				if (seg.matches("-?\\d+")) {
					if (id != 0)
						p.put("#2", seg); // a second id in the path (a comment's)
					id = id == 0 ? Long.parseLong(seg) : id;
					route.append('#');
				} else {
					route.append(seg);
				}
			}
			Reply r = account(route.toString(), method, me, id, p, sid);
			if (r == null)
				r = chat(route.toString(), me, id, p);
			if (r == null)
				r = people(route.toString(), me, id, p);
			if (r == null)
				r = extras(route.toString(), me, id, p);
			if (r == null && path.startsWith("username/exists/"))
				r = s.byName(path.substring(16)) != null ? ok() : null;
			if (r == null && path.matches("users/[^/#0-9][^/]*"))
				r = json(full(found(s.byName(path.substring(6))), me));
			if (r == null)
				throw new Fail(404);
			return r;
		}
	}

	/**
	 * An e-mail login: an unknown address fails as a wrong password does (50); after three failed
	 * logins of an address its next login waits for a captcha (53, with the captcha's sid).
	 */
	private Reply login(Map<String, String> p) {
		String email = p.getOrDefault("param0", "").trim().toLowerCase();
		if (s.failedLogins.getOrDefault(email, 0) >= 3)
			return loginReply(53, s.holdForCaptcha(p), "Please show that you are not a robot");
		User u = s.byEmail(email);
		if (u == null || u.password == null || !u.password.equals(p.get("param1"))) {
			s.failedLogins.merge(email, 1, Integer::sum);
			return loginReply(50, null, u == null ? "This e-mail is not registered" : "Wrong e-mail or password");
		}
		s.failedLogins.remove(email);
		locate(u, p);
		return loginReply(0, s.openSession(u), "");
	}

	/**
	 * The captcha of a held login: its page, a plain form asking for a sum, and the form's result,
	 * which for the right answer is the login's outcome in the SOAP body the app reads (else 400,
	 * and the app loads the page again).
	 */
	Reply captcha(String page, Map<String, String> p) throws JSONException {
		synchronized (s) {
			String sid = p.getOrDefault("sid", "");
			Store.Captcha c = s.captchas.get(sid);
			if (c == null)
				throw new Fail(404);
			if (!page.equals("result"))
				return new Reply(200, "text/html;charset=utf-8", "<html><body><form action=\"result\" method=\"get\">"
						+ "<p>What is " + c.a + " + " + c.b + "?</p><input type=\"hidden\" name=\"sid\" value=\"" + sid
						+ "\"><input name=\"answer\"><input type=\"submit\" value=\"OK\"></form></body></html>");
			if (!String.valueOf(c.a + c.b).equals(p.getOrDefault("answer", "").trim()))
				throw new Fail(400);
			s.captchas.remove(sid);
			s.failedLogins.remove(c.login.getOrDefault("param0", "").trim().toLowerCase());
			JSONObject outcome = new JSONObject(new String(login(c.login).body, StandardCharsets.UTF_8));
			return new Reply(200, "text/xml;charset=utf-8", xo("ns:loginResponse", xo("ns:return",
					x("statusCode", outcome.getInt("status_code")) + x("sessionId", outcome.optString("session_id"))
							+ x("description", outcome.optString("description")))));
		}
	}

	private Reply register(Map<String, String> p) {
		String email = p.getOrDefault("param0", "").trim(), password = p.getOrDefault("param1", "");
		if (!email.contains("@") || password.isEmpty())
			return loginReply(50, null, "An e-mail and a password are needed");
		if (s.byEmail(email) != null)
			return loginReply(50, null, "This e-mail is already registered");
		User u = s.register(email, password);
		profile(u, p, p.get("birthday_date"));
		u.ethnicity = Arrays.asList(Store.ETHNICITIES).contains(p.get("ethnicity")) ? p.get("ethnicity") : "dont_care";
		u.search.put("min_age", p.get("search_min_age"));
		u.search.put("max_age", p.get("search_max_age"));
		u.search.put("search_level", p.get("search_level"));
		locate(u, p);
		return loginReply(0, s.openSession(u), "");
	}

	/**
	 * Sign-in with a token from Facebook or Google: the account is the e-mail the token came with.
	 * An unknown account's login answers status 2, and for Google HTTP 401 as its path reads it.
	 */
	private Reply social(Map<String, String> p, boolean register) {
		if ("facebook".equals(p.get("social_name")))
			facebookAccount(p);
		String token = p.getOrDefault("access_token", ""), network = p.getOrDefault("social_name", ""),
				email = p.getOrDefault("email", "");
		if (token.isEmpty() || network.isEmpty() || !email.contains("@"))
			return loginReply(50, null, "No signed-in account");
		User u = s.byEmail(email);
		if (u != null && !network.equals(u.social))
			return loginReply(50, null, "This e-mail is registered with a password");
		if (u == null && !register) {
			Reply r = loginReply(2, null, "Not registered");
			return network.equals("google") ? new Reply(401, r.type, r.body) : r;
		}
		if (u != null)
			return loginReply(0, s.openSession(u), "");
		u = s.register(email, null);
		u.social = network;
		profile(u, p, p.get("birthday"));
		locate(u, p);
		return loginReply(2, s.openSession(u), "Registered");
	}

	/**
	 * What Facebook tells the server about a token: the e-mail, name, gender and birthday of the
	 * account the Facebook stand-in signs in (system properties stub.facebook.account, .name,
	 * .gender, .birthday) when the token is its token.
	 */
	private static void facebookAccount(Map<String, String> p) {
		String account = System.getProperty("stub.facebook.account");
		if (account == null || !System.getProperty("stub.facebook.token", account).equals(p.get("access_token")))
			return;
		String[][] fields = {{"email", "account"}, {"name", "name"}, {"gender", "gender"}, {"birthday", "birthday"}};
		for (String[] field : fields)
			if (System.getProperty("stub.facebook." + field[1]) != null)
				p.put(field[0], System.getProperty("stub.facebook." + field[1]));
	}

	private void profile(User u, Map<String, String> p, String birthday) {
		u.name = p.getOrDefault("name", "");
		u.sex = sex(p.get("gender"), "male");
		u.interestedIn = sex(p.get("interested_in"), "both");
		u.birthday = birthday(birthday);
		if (u.birthday != 0)
			u.age = Period.between(LocalDate.ofEpochDay(u.birthday / Store.DAY), LocalDate.now()).getYears();
	}

	private static Reply loginReply(int status, String sid, String description) {
		return json(o("status_code", status, "session_id", sid, "description", description, "message", description));
	}

	/** Stores the location a call reports (login, registration, me/location). */
	private static void locate(User u, Map<String, String> p) {
		double lat = Store.dnum(p.get("latitude")), lon = Store.dnum(p.get("longitude"));
		if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
			u.lat = lat;
			u.lon = lon;
		}
		if (p.containsKey("city_name") && !p.get("city_name").isEmpty()) {
			u.city = p.get("city_name");
			u.state = p.getOrDefault("state_name", "");
			u.country = p.getOrDefault("country_name", "");
		}
	}

	/** Accounts, profiles, pictures, search, settings. */
	private Reply account(String route, String method, User me, long id, Map<String, String> p, String sid) {
		switch (route) {
			case "auth/logout":
				s.sessions.remove(sid);
				return status(0);
			case "me/location":
				locate(me, p);
				return status(0);
			case "push/register":
				s.pushTokens.put(me.id, p.get("token"));
				return new Reply(204, null, (byte[]) null);
			case "push/reset_chat_timeout":
				return ok();
			case "me":
				return json(full(me, me));
			case "users/#": {
				User u = found(s.user(id));
				if (!"false".equals(p.get("whocheckedmeout")) && u != me && s.allowed(me, u)) {
					Long before = u.checkouts.remove(me.id);
					u.checkouts.put(me.id, s.now());
					if (before == null || before < System.currentTimeMillis() - 3600000)
						s.notify(u, me, CHECKED_YOU_OUT, me.name + " checked you out", "");
				}
				return json(full(u, me));
			}
			case "me/update":
				if (p.containsKey("username") && !p.get("username").isEmpty()) {
					User other = s.byName(p.get("username"));
					if (other != null && other != me)
						throw new Fail(409);
					me.username = p.get("username");
				}
				me.name = p.getOrDefault("name", me.name);
				me.sex = sex(p.get("gender"), me.sex);
				me.interestedIn = sex(p.get("interested_in"), me.interestedIn);
				me.ethnicity = p.getOrDefault("ethnicity", me.ethnicity);
				me.height = Store.num(p.get("height"), me.height);
				me.about = p.getOrDefault("about", me.about);
				me.lookingFor = p.getOrDefault("looking_for", me.lookingFor);
				me.relationship = p.getOrDefault("relationship_status", me.relationship);
				me.bodyType = p.getOrDefault("body_type", me.bodyType);
				me.interests = p.getOrDefault("interests", me.interests);
				return status(0);
			case "users/#/images":
				return json(o("images", pics(s.pics(found(s.user(id)), false))));
			case "users/#/backstage": {
				User u = found(s.user(id));
				List<Pic> list = u == me || me.unlockedBackstage.contains(u.id) ? s.pics(u, true) : new ArrayList<>();
				return json(o("images", pics(page(list, p, "offset", 100))));
			}
			case "users/#/backstage/unlock": {
				User u = found(s.user(id));
				if (u != me && !me.unlockedBackstage.contains(u.id)) {
					if (!s.spend(me, u.backstagePrice))
						return status(1);
					u.points += u.backstagePrice;
					me.unlockedBackstage.add(u.id);
					s.notify(u, me, BACKSTAGE_UNLOCKED, me.name + " unlocked your backstage", "");
				}
				return status(0);
			}
			case "me/backstage/set_price":
				me.backstagePrice = Math.max(0, Store.num(p.get("points"), me.backstagePrice));
				return status(0);
			case "me/images/set_order": {
				for (String list : new String[] {p.get("source"), p.get("destination")}) {
					int i = 0;
					for (String pid : list == null ? new String[0] : list.split(",")) {
						Pic pic = s.pics.get(Store.lnum(pid, 0));
						if (pic != null && pic.owner == me.id)
							pic.order = i++;
					}
				}
				return status(0);
			}
			case "users/#/gifts":
				return json(o("gifts", giftsOf(found(s.user(id)))));
			case "users/#/friends":
				return json(o("elements", users(page(ids(found(s.user(id)).friends, me), p, "offset", 20), me)));
			case "users/#/insights": {
				User u = found(s.user(id));
				boolean read = false;
				int rank = 1;
				for (Msg m : s.conversation(me, u.id))
					read = m.from == me.id ? m.read : read;
				for (User other : s.users.values())
					rank += !other.deleted && other.sex.equals(u.sex) && popularity(other) > popularity(u) ? 1 : 0;
				return json(o("last_message_read", read, "last_online", u.lastSeen, "member_since", u.created,
						"popularity_score", popularity(u), "search_rank", rank, "daily_stats", dailyStats(u)));
			}
			case "me/whocheckedmeout": {
				long before = Store.lnum(p.get("before"), Long.MAX_VALUE);
				JSONArray list = new JSONArray();
				List<Long> viewers = new ArrayList<>(me.checkouts.keySet());
				Collections.reverse(viewers);
				for (long v : viewers) {
					User u = s.user(v);
					long t = me.checkouts.get(v);
					if (u != null && t < before && s.allowed(me, u) && list.length() < Store.num(p.get("count"), 20))
						list.put(o("checkout_time", t, "user", partial(u, me)));
				}
				return json(o("elements", list));
			}
			case "users/search": {
				JSONArray list = new JSONArray();
				for (User u : page(s.search(me, p), p, "offset", 20))
					list.put(o("user", partial(u, me)));
				return json(o("elements", list));
			}
			case "users/search/preferences":
				me.search.put("sex", p.get("other_gender"));
				me.search.put("interested_in", p.get("other_interested_in"));
				me.search.put("min_age", p.get("other_min_age"));
				me.search.put("max_age", p.get("other_max_age"));
				me.search.put("ethnicities", p.get("other_ethnicity_multi"));
				me.search.put("has_picture", p.get("has_picture"));
				me.search.put("search_level", p.get("search_level"));
				return status(0);
			case "me/privacy":
				if ("GET".equals(method)) {
					JSONObject j = new JSONObject();
					for (Map.Entry<String, String> e : me.privacy.entrySet())
						with(j, e.getKey(), me.shows(e.getKey()));
					return json(j);
				}
				for (String k : me.privacy.keySet())
					if (p.containsKey(k))
						me.privacy.put(k, p.get(k));
				return status(0);
			case "me/password/update":
				if (me.password == null || !me.password.equals(p.get("old_password"))
						|| p.getOrDefault("new_password", "").isEmpty())
					throw new Fail(new Reply(400, "application/json", o("status_code", 50, "description",
							"Wrong password").toString()));
				me.password = p.get("new_password");
				return status(0);
			case "me/email/update": {
				String email = p.getOrDefault("email", "").trim();
				User other = s.byEmail(email);
				if (me.password != null && !me.password.equals(p.get("password")) || !email.contains("@")
						|| other != null && other != me)
					throw new Fail(new Reply(400, "application/json", o("status_code", 50, "description",
							"Wrong password or e-mail taken").toString()));
				me.email = email;
				return status(0);
			}
			case "images/upload_url": {
				String token = java.util.UUID.randomUUID().toString(), key = s.newKey("i");
				s.uploads.put(token, key);
				return json(o("upload_url", base + "/images/upload/" + token, "media_url", url(key)));
			}
			case "me/profile_images/add":
			case "me/backstage_images/add": {
				Pic pic = s.addPic(me, uploaded(p.get("image_url")), route.startsWith("me/back"), false);
				return json(o("id", pic.id, "image_url", url(pic.key), "time_sent", pic.dt));
			}
			case "images/#/delete": {
				Pic pic = s.pics.get(id);
				if (pic == null || pic.owner != me.id)
					return status(-1);
				s.pics.remove(id);
				return status(0);
			}
			case "users/#/report":
			case "images/#/report":
				s.reports.add(me.id + " " + route.replace("#", String.valueOf(id)) + " " + p.get("reason") + " "
						+ p.get("sub_reason"));
				return ok();
		}
		return null;
	}

	/** Chat, notifications, blocks. */
	private Reply chat(String route, User me, long id, Map<String, String> p) {
		switch (route) {
			case "chats/#/send":
			case "chats/#/send/wink": {
				Msg m = s.send(me, found(s.user(id)), TEXT, route.endsWith("wink") ? ";)" : p.get("message"));
				return json(o("status_code", 0, "id", m.id, "message_id", m.id, "dt", m.dt, "time_sent", m.dt));
			}
			case "chats/#/post/image": {
				User to = found(s.user(id));
				Msg m = s.send(me, to, IMAGE, "");
				m.url = url(s.addPic(me, uploaded(p.get("image_url")), false, true).key);
				return json(o("message_id", m.id, "id", m.id, "time_sent", m.dt, "image_url", m.url));
			}
			case "chats/#/send/typing": {
				User to = found(s.user(id));
				if (s.allowed(me, to))
					s.typing.computeIfAbsent(to.id, k -> new HashMap<>()).put(me.id, s.now());
				s.notifyAll();
				return ok();
			}
			case "chats":
			case "chats/requests": {
				boolean requests = route.equals("chats/requests");
				long before = Store.lnum(p.get(requests ? "since_message" : "before"), 0);
				List<Msg> rows = new ArrayList<>();
				for (Msg m : s.inbox(me, requests))
					if (before <= 0 || (requests ? m.dt : m.id) < before)
						rows.add(m);
				JSONArray list = new JSONArray();
				int limit = Store.num(p.get("limit"), 20), unread = 0;
				for (Msg m : rows.subList(0, Math.min(limit, rows.size())))
					list.put(o("user", partial(s.user(m.from == me.id ? m.to : m.from), me), "last_message", msg(m)));
				for (Msg m : s.inbox(me, requests))
					unread += requests ? 1 : s.unread(me, m.from == me.id ? m.to : m.from);
				return json(o("elements", list, "has_more", rows.size() > limit, "total_unread", unread));
			}
			case "chats/#": {
				long before = Store.lnum(p.get("before"), 0);
				List<Msg> conv = new ArrayList<>();
				for (Msg m : s.conversation(me, id))
					if (before <= 0 || m.id < before)
						conv.add(m);
				int limit = Store.num(p.get("limit"), 20);
				JSONArray list = new JSONArray();
				for (Msg m : conv.subList(Math.max(0, conv.size() - limit), conv.size()))
					list.put(msg(m));
				return json(o("elements", list, "has_more", conv.size() > limit));
			}
			case "chats/get_new_messages": {
				JSONArray list = new JSONArray();
				int total = 0;
				List<Msg> rows = s.inbox(me, false);
				rows.addAll(s.inbox(me, true));
				for (Msg m : rows) {
					long peer = m.from == me.id ? m.to : m.from;
					int n = s.unread(me, peer);
					total += n;
					if (n > 0)
						list.put(o("id", peer, "unread_count", n));
				}
				return json(o("elements", list, "has_more", false, "total_unread", total));
			}
			case "chats/#/mark-as-read":
			case "chats/mark-inbox-as-read":
				for (Msg m : s.messages)
					if (m.to == me.id && (id == 0 || m.from == id))
						m.read = true;
				return ok();
			case "chats/#/delete":
			case "chats/delete-inbox":
				for (Msg m : s.messages)
					if ((m.to == me.id || m.from == me.id) && (id == 0 || m.from == id || m.to == id))
						me.deletedChats.put(m.from == me.id ? m.to : m.from, m.id);
				return ok();
			case "chats/#/accept":
				me.accepted.add(id);
				me.declined.remove(id);
				return ok();
			case "chats/#/notinterested":
				me.declined.add(id);
				return ok();
			case "chats/images": {
				List<Pic> list = new ArrayList<>();
				for (Pic pic : s.pics.values())
					if (pic.chat && pic.owner == me.id)
						list.add(0, pic);
				int limit = Store.num(p.get("limit"), 20);
				return json(o("images", pics(list.subList(0, Math.min(limit, list.size()))), "has_more", list.size() > limit));
			}
			case "me/notifications": {
				List<Notif> list = new ArrayList<>();
				for (Notif n : s.notifications)
					if (n.to == me.id)
						list.add(0, n);
				JSONArray out = new JSONArray();
				for (Notif n : page(list, p, "start", 20))
					out.put(notif(n, me));
				return json(o("elements", out));
			}
			case "me/notifications/mark-as-read":
				for (Notif n : s.notifications)
					if (n.to == me.id)
						n.read = true;
				return ok();
			case "contacts/block-user":
				me.blocked.add(found(s.user(Store.lnum(p.get("blockee_id"), 0))).id);
				return ok();
			case "contacts/unblock-user":
				me.blocked.remove(Store.lnum(p.get("blockee_id"), 0));
				return ok();
			case "me/blocked-users": {
				List<User> list = new ArrayList<>();
				for (long b : me.blocked)
					if (s.user(b) != null)
						list.add(s.user(b));
				return json(o("elements", users(page(list, p, "offset", 20), me)));
			}
		}
		return null;
	}

	/** Buzz, favourites and friends, interested. */
	private Reply people(String route, User me, long id, Map<String, String> p) {
		switch (route) {
			case "buzzes":
				return feed(me, b -> true, p);
			case "buzzes/local":
				return feed(me, b -> Store.radius(9) >= s.miles(me, s.users.get(b.owner)), p);
			case "me/friends/buzzes":
				return feed(me, b -> me.friends.contains(b.owner), p);
			case "me/favorites/buzzes":
				return feed(me, b -> me.favorites.contains(b.owner), p);
			case "users/#/buzzes":
				return feed(me, b -> b.owner == id, p);
			case "buzzes/#": {
				Buzz b = buzz(id, me);
				b.views++;
				return json(buzz(b, me, Store.num(p.get("num_comments"), 3)));
			}
			case "buzzes/byevent":
				for (Buzz b : s.buzzes.values())
					if (b.item == Store.lnum(p.get("event_id"), -1) && visible(b, me))
						return json(buzz(b, me, Store.num(p.get("num_comments"), 3)));
				throw new Fail(404);
			case "buzzes/add": {
				Buzz b = post(me, "BUZZ_TEXT", p.get("status"));
				return json(o("id", String.valueOf(b.id)));
			}
			case "buzzes/post/image": {
				Pic pic = s.addPic(me, uploaded(p.get("image_url")), false, false);
				Buzz b = post(me, "BUZZ_MEDIA", p.get("text"));
				b.url = url(pic.key);
				b.item = pic.id;
				return json(o("id", String.valueOf(b.id), "time_sent", b.dt, "image_url", b.url));
			}
			case "buzzes/#/delete": {
				Buzz b = buzz(id, me);
				if (b.owner != me.id)
					throw new Fail(403);
				s.buzzes.remove(id);
				return ok();
			}
			case "buzzes/#/comments": {
				Buzz b = buzz(id, me);
				long since = Store.lnum(p.get("since_id"), 0);
				boolean recent = "true".equals(p.get("mostRecent"));
				List<Comment> list = new ArrayList<>();
				for (Comment c : b.comments)
					if (since == 0 || (recent ? c.id > since : c.id < since))
						list.add(c);
				int count = Store.num(p.get("count"), 20);
				JSONArray out = new JSONArray();
				for (Comment c : list.subList(Math.max(0, list.size() - count), list.size()))
					out.put(comment(c, me));
				return json(o("elements", out, "has_more", list.size() > count));
			}
			case "buzzes/#/comments/add": {
				Buzz b = buzz(id, me);
				Comment c = new Comment();
				c.id = s.nextId();
				c.owner = me.id;
				c.dt = s.now();
				c.text = p.getOrDefault("comment", "");
				b.comments.add(c);
				about(s.notify(s.user(b.owner), me, BUZZ_COMMENT, me.name + " commented on your buzz", c.text), b);
				return json(o("id", String.valueOf(c.id)));
			}
			case "buzzes/#/comments/#/delete": {
				Buzz b = buzz(id, me);
				long cid = Store.lnum(p.get("#2"), 0);
				b.comments.removeIf(c -> c.id == cid && (c.owner == me.id || b.owner == me.id));
				return ok();
			}
			case "buzzes/#/like": {
				Buzz b = buzz(id, me);
				if (b.likes.put(me.id, s.now()) == null)
					about(s.notify(s.user(b.owner), me, BUZZ_LIKE, me.name + " likes your buzz", b.text), b);
				return ok();
			}
			case "buzzes/#/unlike":
				buzz(id, me).likes.remove(me.id);
				return ok();
			case "buzzes/#/likes": {
				Buzz b = buzz(id, me);
				List<Long> likers = new ArrayList<>(b.likes.keySet());
				Collections.reverse(likers);
				int count = Store.num(p.get("count"), 20);
				JSONArray out = new JSONArray();
				for (long l : likers.subList(0, Math.min(count, likers.size())))
					if (s.user(l) != null)
						out.put(o("id", l, "created_date", b.likes.get(l), "creator", partial(s.user(l), me)));
				return json(o("elements", out, "has_more", likers.size() > count));
			}
			case "me/favorites/add": {
				User u = found(s.user(Store.lnum(p.get("user_id"), 0)));
				if (u != me && me.favorites.add(u.id)) {
					u.favoritedBy.put(me.id, s.now());
					s.notify(u, me, FAVORITED, me.name + " added you as a favorite", "");
				}
				return ok();
			}
			case "me/favorites/#/remove":
				me.favorites.remove(id);
				if (s.users.containsKey(id))
					s.users.get(id).favoritedBy.remove(me.id);
				return ok();
			case "contacts/favorites-and-confirmed-friends": {
				List<User> list = ids(me.favorites, me);
				for (User f : ids(me.friends, me))
					if (!list.contains(f))
						list.add(f);
				int page = Store.num(p.get("page"), 0);
				return json(o("elements", users(list.subList(Math.min(list.size(), page * 20), Math.min(list.size(), page * 20 + 20)), me)));
			}
			case "contacts/recents": {
				List<User> list = new ArrayList<>();
				for (Msg m : s.inbox(me, false))
					list.add(s.user(m.from == me.id ? m.to : m.from));
				return json(o("elements", users(list, me)));
			}
			case "contacts/pending-friends":
				return json(o("elements", users(ids(me.pendingFrom, me), me)));
			case "contacts/confirm-pending-friend": {
				User u = found(s.user(Store.lnum(p.get("friend_id"), 0)));
				if (me.pendingFrom.remove(u.id)) {
					me.friends.add(u.id);
					u.friends.add(me.id);
					s.notify(u, me, FRIEND_CONFIRMED, me.name + " confirmed your friendship", "");
				}
				return ok();
			}
			case "contacts/deny-pending-friend":
				me.pendingFrom.remove(Store.lnum(p.get("friend_id"), 0));
				return ok();
			case "contacts/remove-friend": {
				long f = Store.lnum(p.get("friend_id"), 0);
				me.friends.remove(f);
				if (s.users.containsKey(f))
					s.users.get(f).friends.remove(me.id);
				return ok();
			}
			case "interested": {
				JSONArray out = new JSONArray();
				for (User u : page(s.candidates(me), p, "offset", 10))
					out.put(o("user", partial(u, me), "possibleMatch", u.yes.contains(me.id)));
				return json(out);
			}
			case "interested/yes": {
				User u = found(s.user(Store.lnum(p.get("userId"), 0)));
				me.yes.add(u.id);
				me.no.remove(u.id);
				u.likedBy.put(me.id, s.now());
				boolean match = u.yes.contains(me.id);
				if (match) {
					s.notify(u, me, INTERESTED_MATCH, "You and " + me.name + " like each other", "");
					s.notify(me, u, INTERESTED_MATCH, "You and " + u.name + " like each other", "");
				}
				return json(o("isMatched", match));
			}
			case "interested/no":
				User no = found(s.user(Store.lnum(p.get("userId"), 0)));
				me.no.add(no.id);
				me.yes.remove(no.id);
				no.likedBy.remove(me.id);
				return ok();
		}
		return null;
	}

	/** The popularity score: profile views and favourites (search_rank: the place by it among the users of one sex). */
	private static int popularity(User u) {
		return u.favoritedBy.size() + u.checkouts.size();
	}

	/** The last seven days, oldest first: the profile views, chat requests and interested likes of each day. */
	private JSONArray dailyStats(User u) {
		JSONArray days = new JSONArray();
		long today = s.now() / Store.DAY;
		for (long day = today - 6; day <= today; day++) {
			int views = 0, requests = 0, likes = 0;
			for (long t : u.checkouts.values())
				if (t / Store.DAY == day)
					views++;
			for (long t : u.likedBy.values())
				if (t / Store.DAY == day)
					likes++;
			for (boolean pending : new boolean[] {true, false})
				for (Msg m : s.inbox(u, pending)) {
					Msg first = s.conversation(u, m.from == u.id ? m.to : m.from).get(0);
					if (first.from != u.id && first.dt / Store.DAY == day)
						requests++;
				}
			days.put(o("value", views + requests + likes, "profile_views", views, "chat_requests", requests,
					"interested", likes));
		}
		return days;
	}

	/** Points and gifts, feature-me, passport, the timed promo, darwin challenges. */
	private Reply extras(String route, User me, long id, Map<String, String> p) {
		switch (route) {
			case "giftstore/categories": {
				JSONArray out = new JSONArray();
				for (int c = 1; c < Store.GIFT_CATEGORIES.length; c++)
					out.put(o("id", c, "name", Store.GIFT_CATEGORIES[c], "image_url", giftUrl(firstGift(c))));
				return json(o("elements", out));
			}
			case "giftstore/gifts": {
				List<Gift> list = new ArrayList<>();
				for (Gift g : Store.GIFTS)
					if (g.category == Store.num(p.get("category_id"), g.category))
						list.add(g);
				JSONArray out = new JSONArray();
				for (Gift g : page(list, p, "start", 100))
					out.put(with(gift(g), "stock", 100));
				return json(o("elements", out, "has_more", false));
			}
			case "lookatme": {
				List<User> bidders = bidders(me, p.get("area"));
				JSONArray out = new JSONArray();
				for (User u : page(bidders, p, "start", 20))
					out.put(o("bid", u.bid, "user", partial(u, me)));
				return json(o("elements", out, "city_first_place", top(me, "city"), "country_first_place", top(me, "country"),
						"world_first_place", top(me, "world"), "min_bid", 1, "max_bid", Math.max(100, top(me, "world"))));
			}
			case "lookatme/bid": {
				int points = Store.num(p.get("points"), 0);
				if (points <= 0 || !s.spend(me, points))
					return status(-1);
				me.bid += points;
				return json(o("status_code", 0, "city_placement", place(me, "city"), "state_placement", place(me, "state"),
						"country_placement", place(me, "country"), "world_placement", place(me, "world")));
			}
			case "passport/destinations/famous":
				return json(o("elements", dests(Arrays.asList(Store.DESTINATIONS), me)));
			case "passport/destinations/search": {
				String q = p.getOrDefault("search_string", "").toLowerCase();
				List<Dest> list = new ArrayList<>();
				for (Dest d : Store.DESTINATIONS)
					if ((d.name + " " + d.state + " " + d.country).toLowerCase().contains(q))
						list.add(d);
				return json(o("elements", dests(list, me)));
			}
			case "passport/destinations/goto":
			case "passport/tickets/extend": {
				Dest d = dest(Store.lnum(p.get("destination_id"), 0));
				long now = System.currentTimeMillis();
				boolean held = me.travel == d && me.traveling(now), buy = route.endsWith("extend") || !held;
				if (d == null || buy && !s.spend(me, Store.TICKET_PRICE))
					return status(-1);
				me.travelExpires = buy ? (held ? me.travelExpires : now) + 7 * Store.DAY : me.travelExpires;
				me.travel = d;
				return status(0);
			}
			case "passport/destinations/home":
				me.travel = null;
				return status(0);
			case "payments/points/promo": {
				Object[] plan = POINTS_PLANS[2];
				double price = Double.parseDouble((String) plan[2]);
				return json(o("id", plan[0], "name", plan[1] + " points", "description", "Half price", "points", plan[1],
						"amount", price, "discounted_amount", Math.floor(price * 50) / 100, "product_id", "points_" + plan[1] + "_promo"));
			}
			case "darwin/findrule": {
				boolean posted = false;
				for (Buzz b : s.buzzes.values())
					posted |= b.owner == me.id;
				boolean[] holds = {s.pics(me, false).isEmpty(), !posted};
				List<String> views = Arrays.asList(p.getOrDefault("views", "").split(","));
				for (int i = 0; i < DARWIN_RULES.length; i++) {
					String[] r = DARWIN_RULES[i];
					if (holds[i] && views.contains(r[1]) && views.contains(r[2])
							&& !me.darwin.getOrDefault(Integer.valueOf(r[0]), "").startsWith("opt"))
						return json(o("ruleid", Integer.valueOf(r[0]), "viewtrigger", r[1], "viewresult", r[2], "title", r[3],
								"message", r[4], "optin", r[5], "optout", r[6]));
				}
				return json(o());
			}
			case "darwin/display/#":
				me.darwin.putIfAbsent((int) id, "display");
				return json(o("status", "ok"));
			case "darwin/optin/#":
			case "darwin/optout/#":
				me.darwin.put((int) id, route.split("/")[1]);
				return json(o("status", "ok"));
			case "passport/tickets": {
				JSONArray out = new JSONArray();
				if (me.traveling(System.currentTimeMillis()))
					out.put(o("destination_id", me.travel.id, "destination_name", me.travel.name, "expires", me.travelExpires,
							"latitude", me.travel.lat, "longitude", me.travel.lon, "state", me.travel.state, "country",
							me.travel.country));
				return json(o("elements", out));
			}
		}
		return null;
	}

	/** A buzz notification opens its buzz. */
	private static void about(Notif n, Buzz b) {
		if (n != null)
			n.payload = String.valueOf(b.id);
	}

	private Reply feed(User me, Predicate<Buzz> which, Map<String, String> p) {
		long since = Store.lnum(p.get("since_id"), 0);
		boolean recent = "true".equals(p.get("mostRecent"));
		List<Buzz> list = new ArrayList<>();
		for (Buzz b : s.buzzes.values())
			if (visible(b, me) && which.test(b) && (since == 0 || (recent ? b.id > since : b.id < since)))
				list.add(0, b);
		int count = Store.num(p.get("count"), 20);
		JSONArray out = new JSONArray();
		for (Buzz b : list.subList(0, Math.min(count, list.size())))
			out.put(buzz(b, me, 2));
		return json(o("elements", out, "has_more", list.size() > count));
	}

	private boolean visible(Buzz b, User me) {
		User owner = s.user(b.owner);
		return owner != null && s.allowed(me, owner) && (owner == me || owner.shows("show_me_in_buzz"));
	}

	private Buzz buzz(long id, User me) {
		Buzz b = s.buzzes.get(id);
		if (b == null || !visible(b, me))
			throw new Fail(404);
		return b;
	}

	private Buzz post(User me, String type, String text) {
		Buzz b = new Buzz();
		b.id = s.nextId();
		b.owner = me.id;
		b.dt = s.now();
		b.type = type;
		b.text = text == null ? "" : text;
		s.buzzes.put(b.id, b);
		return b;
	}

	/** Feature-me bidders in my area (city, state, country or world), highest bid first. */
	private List<User> bidders(User me, String area) {
		List<User> out = new ArrayList<>();
		for (User u : s.users.values())
			if (!u.deleted && u.bid > 0 && s.allowed(me, u) && sameArea(me, u, area))
				out.add(u);
		out.sort(Comparator.comparingInt((User u) -> u.bid).reversed());
		return out;
	}

	private static boolean sameArea(User a, User b, String area) {
		return "city".equals(area) ? a.city.equals(b.city) && a.country.equals(b.country)
				: "state".equals(area) ? a.state.equals(b.state) && a.country.equals(b.country)
				: !"country".equals(area) || a.country.equals(b.country);
	}

	private int top(User me, String area) {
		List<User> b = bidders(me, area);
		return b.isEmpty() ? 0 : b.get(0).bid;
	}

	private int place(User me, String area) {
		return bidders(me, area).indexOf(me) + 1;
	}

	// ---------------------------------------------------------------------------------- SOAP

	Reply soap(Map<String, String> p) throws Exception {
		synchronized (s) {
			String method = p.get("#method");
			User me = s.bySession(p.get("sessionId"));
			switch (method) {
				case "GCIsLoggedIn":
					return soapReply(method, x("success", me != null));
				case "GCGetUpdateInfoWithTimestamp50":
				case "GCUpdateInfoWithTimestampNoBlocking33":
					return updates(method, me, Store.lnum(p.get("timeStamp"), 0), method.endsWith("50"));
			}
			if (me == null)
				return fault("Not logged in");
			switch (method) {
				case "GCGetNewNotifications29": {
					int count = 0;
					for (Notif n : s.notifications)
						if (n.to == me.id && !n.read)
							count++;
					return soapReply(method, x("count", count));
				}
				case "GCGetFeaturePlans": {
					StringBuilder out = new StringBuilder();
					for (Object[] f : Store.FEATURES) {
						int fid = (int) f[0];
						Map<Long, Long> who = fid == 3 ? me.checkouts : fid == 4 ? me.favoritedBy : null;
						User last = null;
						if (who != null)
							for (long w : who.keySet())
								last = s.user(w) != null ? s.user(w) : last;
						out.append(xo("featurePlanArray", x("id", fid) + x("name", f[1]) + x("points", f[2])
								+ (who == null ? "" : x("counter1", who.size())) + (last == null ? "" : xo("user1", soapUser(last, me)))));
					}
					return soapReply(method, out.toString());
				}
				case "GCUnlockFeature": {
					int fid = Store.num(p.get("featureId"), 0);
					for (Object[] f : Store.FEATURES)
						if ((int) f[0] == fid) {
							boolean ok = me.features.contains(fid) || s.spend(me, (int) f[2]);
							if (ok)
								me.features.add(fid);
							return soapReply(method, x("statusCode", ok ? 0 : -1) + x("description", ok ? "Unlocked" : "Not enough points"));
						}
					return soapReply(method, x("statusCode", -2) + x("description", "Unknown feature"));
				}
				case "GCGetPointsPlans30": {
					StringBuilder out = new StringBuilder();
					for (Object[] plan : POINTS_PLANS)
						out.append(xo("planArray", x("id", plan[0]) + x("name", plan[1] + " points") + x("description", plan[3])
								+ x("points", plan[1]) + x("amount", plan[2]) + x("localAmount", plan[2]) + x("localCurrency", "USD")
								+ x("productId", "points_" + plan[1])));
					return soapReply(method, out.toString());
				}
				case "GCGetActiveSubscriptions":
					return soapReply(method, "");
				case "GCSendStoreGift": {
					User to = s.user(Store.lnum(p.get("userId"), 0));
					Gift g = null;
					for (Gift each : Store.GIFTS)
						g = each.id == Store.num(p.get("giftId"), 0) ? each : g;
					boolean ok = to != null && to != me && g != null && s.allowed(me, to) && s.spend(me, g.points);
					if (ok) {
						to.gifts.merge(g.id, 1, Integer::sum);
						s.send(me, to, GIFT, g.name).url = giftUrl(g);
					}
					return soapReply(method, x("success", ok));
				}
				case "GCDeleteUser":
					s.delete(me);
					return soapReply(method, x("success", true));
				case "GCRateBackstage": {
					User u = s.user(Store.lnum(p.get("userId"), 0));
					if (u != null && u != me)
						u.ratings.put(me.id, Math.max(1, Math.min(10, Store.num(p.get("rating"), 1))));
					return soapReply(method, x("success", u != null && u != me));
				}
				case "GCGetPushNotificationSettings": {
					JSONArray kinds = new JSONArray();
					for (String[] kind : PUSH_KINDS)
						kinds.put(o("type", kind[0], "label", kind[1], "enabled", !me.pushOff.contains(kind[0])));
					return soapReply(method, x("pushNotificationSettings", kinds));
				}
				case "GCSavePushNotificationSettings":
					return soapReply(method, x("success", savePushSettings(me, p.get("pushNotificationSettings"))));
				case "GCUpdateEmailNotifications":
					me.emailNotifications = Boolean.parseBoolean(p.get("emailNotifications"));
					return soapReply(method, x("success", true));
				case "GCPostErrorReport":
					s.errorReports.add(me.id + " " + p.get("appVersion") + " " + p.get("report"));
					return soapReply(method, x("success", true));
				case "GCGetUserChatEvents": {
					List<Pic> list = new ArrayList<>();
					for (Pic pic : s.pics.values())
						if (pic.chat && pic.owner == me.id)
							list.add(0, pic);
					int from = Math.min(list.size(), Store.num(p.get("startOffset"), 0));
					StringBuilder out = new StringBuilder();
					for (Pic pic : list.subList(from, Math.min(list.size(), from + Store.num(p.get("noOfElements"), 20))))
						out.append(xo("eventArray", x("id", pic.id) + x("pictureUrl", url(pic.key)) + x("secret", false)));
					return soapReply(method, out.toString());
				}
				case "GCGetHotlist": {
					List<Long> who = new ArrayList<>(me.favoritedBy.keySet());
					who.sort((a, b) -> Long.compare(me.favoritedBy.get(b), me.favoritedBy.get(a)));
					int from = Math.min(who.size(), Store.num(p.get("startOffset"), 0));
					StringBuilder out = new StringBuilder();
					for (long w : who.subList(from, Math.min(who.size(), from + Store.num(p.get("noOfElements"), 20))))
						if (s.user(w) != null)
							out.append(xo("userArray", soapUser(s.user(w), me) + x("lastSeen", me.favoritedBy.get(w))));
					return soapReply(method, out.toString());
				}
				case "GCPostMessagePicture": {
					User to = s.user(Store.lnum(p.get("userId"), 0));
					Pic pic = s.pics.get(Store.lnum(p.get("eventId"), 0));
					if (to == null || pic == null || pic.owner != me.id)
						return soapReply(method, x("id", -1));
					Msg m = s.send(me, to, IMAGE, "");
					m.url = url(pic.key);
					return soapReply(method, x("id", m.id));
				}
				case "GCGenerateAddressBookURL":
					return soapReply(method, x("strURL", "belranix://invite/a/" + Long.toString(me.id, 36) + "/?inv_id="
							+ s.nextId() + "&uid=" + me.id));
				case "GCAddressBookInvitesSent":
				case "GCInviteUsersSent":
					s.invites.add(me.id + " " + p.getOrDefault("addresses", p.get("addressBookInvites")));
					return soapReply(method, x("success", true));
				case "GCShakeToChat":
					return soapReply(method, shake(me));
				case "GCShakeToChatCancel":
					if (s.shaker == me) {
						s.shaker = null;
						s.notifyAll();
					}
					return soapReply(method, "");
				case "GCAddPendingFriendshipForAddressBookUser": {
					User inviter = s.user(Store.lnum(p.get("inviterId"), 0));
					if (inviter != null && inviter != me && !me.friends.contains(inviter.id))
						me.pendingFrom.add(inviter.id);
					return soapReply(method, x("success", inviter != null));
				}
			}
			return fault("Unknown call " + method);
		}
	}

	/** Keeps which kinds of push are off; false for a string that is not a list as GCGetPushNotificationSettings gives. */
	private static boolean savePushSettings(User me, String settings) {
		List<String> off = new ArrayList<>();
		try {
			JSONArray kinds = new JSONArray(settings);
			for (int i = 0; i < kinds.length(); i++)
				if (!kinds.getJSONObject(i).getBoolean("enabled"))
					off.add(kinds.getJSONObject(i).getString("type"));
		} catch (Exception e) {
			return false;
		}
		me.pushOff.clear();
		me.pushOff.addAll(off);
		return true;
	}

	/**
	 * Shake to chat: pairs me with the user waiting, else waits a while for one. Status 1 is a match, 2
	 * says the one waiting was my last match (not paired again), 3 that nobody came.
	 */
	private String shake(User me) throws InterruptedException {
		User other = s.shaker;
		if (other != null && other != me && s.allowed(me, other)) {
			if (me.lastShakeMatch == other.id)
				return x("status", 2) + x("userId", other.id);
			s.shaker = null;
			other.lastShakeMatch = me.id;
			me.lastShakeMatch = other.id;
			s.notifyAll();
			return x("status", 1) + x("userId", other.id);
		}
		s.shaker = me;
		long before = me.lastShakeMatch, end = System.currentTimeMillis() + server.shakeMillis;
		for (long left; s.shaker == me && (left = end - System.currentTimeMillis()) > 0; )
			s.wait(left);
		if (s.shaker == me)
			s.shaker = null;
		return me.lastShakeMatch != before ? x("status", 1) + x("userId", me.lastShakeMatch) : x("status", 3);
	}

	/**
	 * The chat long-poll: messages and notifications for me newer than ts, oldest first, and who is
	 * typing to me (once each), held while there are none.
	 */
	private Reply updates(String method, User me, long ts, boolean blocking) throws InterruptedException {
		if (me == null)
			return soapReply(method, x("loggedIn", false));
		long end = System.currentTimeMillis() + (blocking ? server.pollMillis : 0);
		StringBuilder out = new StringBuilder();
		while (true) {
			for (Msg m : s.messages)
				if (m.to == me.id && m.dt > ts && !m.hidden)
					out.append(xo("messageArray", soapMsg(m, me)));
			for (Notif n : s.notifications)
				if (blocking && n.to == me.id && n.dt > ts)
					out.append(xo("notificationArray", soapNotif(n, me)));
			Map<Long, Long> typing = blocking ? s.typing.remove(me.id) : null;
			if (typing != null)
				typing.forEach((from, t) -> out.append(xo("userTypingArray", x("userId", from) + x("dateTime", t))));
			long left = end - System.currentTimeMillis();
			if (out.length() > 0 || left <= 0 || s.user(me.id) == null)
				break;
			s.wait(left);
		}
		return soapReply(method, x("loggedIn", s.user(me.id) != null) + x("appConfigChanged", false) + out);
	}

	static Reply soapReply(String method, String inner) {
		return new Reply(200, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<ns:" + method + "Response xmlns:ns=\"http://server.example\"><ns:return>" + inner
				+ "</ns:return></ns:" + method + "Response></soapenv:Body></soapenv:Envelope>");
	}

	static Reply fault(String message) {
		return new Reply(500, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + esc(message)
				+ "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
	}

	/** A scalar element without a type; left out when empty, since an empty element reads as an object. */
	static String x(String name, Object v) {
		String text = v == null || v instanceof Double && ((Double) v).isNaN() ? "" : String.valueOf(v);
		return text.isEmpty() ? "" : "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	static String xo(String name, String inner) {
		return "<" + name + ">" + inner + "</" + name + ">";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String soapMsg(Msg m, User me) {
		String text;
		if (IMAGE.equals(m.type))
			text = "<img type=\"img\" src=\"" + m.url + "\"/>";
		else if (GIFT.equals(m.type))
			text = "<img type=\"gift\" src=\"" + m.url + "\" actionUrl=\"\"/>";
		else if (AUDIO.equals(m.type))
			text = "<audio type=\"audio\" src=\"" + m.url + "\" duration=\"" + m.duration + "\"/>";
		else
			text = m.text.isEmpty() ? " " : m.text;
		return x("id", m.id) + x("fromUserId", m.from) + x("toUserId", m.to) + x("dateTime", m.dt)
				+ x("description", text) + x("type", m.type) + x("chatRequest", s.isRequest(m.from, me));
	}

	private String soapNotif(Notif n, User me) {
		User from = s.user(n.from);
		return x("messageType", n.type) + x("id", n.id) + x("dateTime", n.dt) + x("title", n.title)
				+ x("description", n.text) + x("headerText", n.title) + x("inAppMessage", n.title) + x("oldId", n.id) + x("event", 0)
				+ x("payload", n.payload)
				+ (from == null ? x("fromUser", 0) : xo("fromUser", soapUser(from, me)) + x("imagePreviewURLs", pictureUrl(from)));
	}

	private String soapUser(User u, User viewer) {
		return x("id", u.id) + x("firstName", u.name) + x("userName", u.username) + x("pictureUrl", pictureUrl(u))
				+ x("sex", u.sex) + x("age", u.age) + xo("location", x("city", u.city) + x("state", u.state)
				+ x("country", u.country) + x("distance", distance(u, viewer)));
	}

	// ---------------------------------------------------------------------------------- uploads and pictures

	/** Legacy multipart uploads under /support/ (pictures) and the audio upload; small XML replies. */
	Reply upload(String name, Map<String, byte[]> parts) {
		synchronized (s) {
			User me = s.bySession(field(parts, "sessionId"));
			if (me == null)
				throw new Fail(403);
			byte[] file = parts.get("Filedata");
			if (file == null || file.length == 0)
				throw new Fail(400);
			boolean audio = name.equals("audio");
			String key = s.newKey(audio ? "a" : "i");
			s.media.put(key, file);
			long id, dt;
			switch (name) {
				case "addProfilePicture.jsp":
				case "addAndSetProfilePicture.jsp":
				case "postBackstageImage.jsp": {
					Pic pic = s.addPic(me, key, name.startsWith("postBack"), false);
					if (name.startsWith("addAndSet"))
						pic.order = -pic.id;
					id = pic.id;
					dt = pic.dt;
					break;
				}
				case "postEventComplete.jsp": {
					Pic pic = s.addPic(me, key, false, false);
					Buzz b = post(me, "BUZZ_MEDIA", field(parts, "description"));
					b.url = url(key);
					b.item = pic.id;
					id = b.id;
					dt = b.dt;
					break;
				}
				case "postMessageImageWithTimestamp.jsp":
				case "audio": {
					User to = found(s.user(Store.lnum(field(parts, "userId"), 0)));
					if (!audio)
						s.addPic(me, key, false, true);
					Msg m = s.send(me, to, audio ? AUDIO : IMAGE, "");
					m.url = url(key);
					m.duration = Store.num(field(parts, "duration"), 0);
					id = m.id;
					dt = m.dt;
					break;
				}
				default:
					s.media.remove(key);
					throw new Fail(404);
			}
			return new Reply(200, "text/xml;charset=utf-8", "<r xmlns:ax21=\"urn:ax21\"><ax21:id>" + id
					+ "</ax21:id><ax21:description>" + esc(url(key)) + "</ax21:description><ax21:dateTime>" + dt
					+ "</ax21:dateTime></r>");
		}
	}

	/** The raw PUT to an upload URL: stores the bytes under the key its token was issued for. */
	Reply put(String token, byte[] body) {
		synchronized (s) {
			String key = s.uploads.remove(token);
			if (key == null || body.length == 0)
				throw new Fail(404);
			s.media.put(key, body);
			return new Reply(201, null, (byte[]) null);
		}
	}

	/** GET of a picture or audio URL, also with the size suffix the client appends (_tn65.jpg, .m4a ...). */
	Reply media(String path) {
		synchronized (s) {
			String key = path.split("[_.]")[0];
			byte[] bytes = s.media.get(key);
			if (bytes == null)
				throw new Fail(404);
			return new Reply(200, key.startsWith("a") ? "audio/mp4" : "image/jpeg", bytes);
		}
	}

	/** The media key of an uploaded picture's URL; 400 when nothing was uploaded there. */
	private String uploaded(String url) {
		String key = url == null || !url.startsWith(base + "/images/") ? null : url.substring(base.length() + 8).split("[_.]")[0];
		if (key == null || !s.media.containsKey(key))
			throw new Fail(400);
		return key;
	}

	private String url(String key) {
		return base + "/images/" + key;
	}

	private String giftUrl(Gift g) {
		return url("g" + g.id);
	}

	private static Gift firstGift(int category) {
		for (Gift g : Store.GIFTS)
			if (g.category == category)
				return g;
		return Store.GIFTS[0];
	}

	private static byte[] drawGift(int id) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 64, 64);
		g.setColor(Color.getHSBColor(id / 5f, 0.7f, 0.9f));
		g.fillOval(8, 8, 48, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------------------------- JSON shapes

	/** The partial profile (User.fillPartialProfile) of u as the viewer sees it. */
	private JSONObject partial(User u, User viewer) {
		long now = System.currentTimeMillis();
		boolean online = now - u.lastSeen < 5 * 60000 && s.sessions.containsValue(u.id);
		JSONObject j = o("id", u.id, "name", u.name, "interested_in", u.interestedIn, "sex", u.sex, "age", u.age,
				"image_url", pictureUrl(u), "friend_status", viewer.friends.contains(u.id) ? "friend"
						: u.pendingFrom.contains(viewer.id) || viewer.pendingFrom.contains(u.id) ? "pending" : "not_friend",
				"favorite_status", viewer.favorites.contains(u.id) ? "favorite" : "not_favorite", "online", online,
				"online_status", online ? "online" : null, "about", u.about, "blocked", viewer.blocked.contains(u.id),
				"location", o("city", u.city, "state", u.state, "country", u.country, "distance", distance(u, viewer)),
				"traveling", u.traveling(now), "icebreaker_status", s.icebreakerBusy(u), "vip_subscription", false);
		if (u.traveling(now))
			with(j, "traveling_location", o("id", u.travel.id, "city", u.travel.name, "state", u.travel.state, "country", u.travel.country));
		return j;
	}

	/** The full profile (User.fillFullProfile): every key it reads with get*. */
	private JSONObject full(User u, User viewer) {
		JSONObject j = partial(u, viewer);
		int ratings = 0;
		for (int r : u.ratings.values())
			ratings += r;
		List<Pic> backstage = s.pics(u, true);
		with(j, "belranix_id", u.username, "friends_count", u.friends.size(), "favorited_me_count", u.favoritedBy.size(),
				"favorites_count", u.favorites.size(), "height_mm", u.height, "ethnicity", u.ethnicity,
				"interests", csv(u.interests), "body_type", csv(u.bodyType), "looking_for", csv(u.lookingFor),
				"points", u.points, "backstage_points", u.backstagePrice,
				"backstage_rating", u.ratings.getOrDefault(viewer.id, 0),
				"backstage_rating_avg", u.ratings.isEmpty() ? 0 : Math.round((float) ratings / u.ratings.size()),
				"backstage_rating_count", u.ratings.size(), "icebreaker_busy", s.icebreakerBusy(u),
				"birthday_date", u.birthday != 0 ? u.birthday : null, "relationship_status", u.relationship,
				"backstage_photos_count", backstage.size(), "unlocked_features", new JSONArray(u.features),
				"gift_list", o("gifts", giftsOf(u)), "profile_images_list", o("images", pics(s.pics(u, false))),
				"backstage_list", o("images", pics(u == viewer || viewer.unlockedBackstage.contains(u.id) ? backstage
						: new ArrayList<>())), "email_notifications_enabled", u.emailNotifications);
		if (u == viewer) {
			JSONArray eth = new JSONArray();
			for (String e : u.search.getOrDefault("ethnicities", "0").split(","))
				if (Store.num(e, 0) > 0 && Store.num(e, 0) < Store.ETHNICITIES.length)
					eth.put(Store.ETHNICITIES[Store.num(e, 0)]);
			with(j, "search", o("search_ethnicities", eth, "min_age", Store.num(u.search.get("min_age"), 18),
					"max_age", Store.num(u.search.get("max_age"), 99), "interested_in", sex(u.search.get("interested_in"), "both"),
					"sex", sex(u.search.get("sex"), u.interestedIn), "search_level", Store.num(u.search.get("search_level"), 9),
					"has_picture", "true".equals(u.search.get("has_picture"))));
		}
		return j;
	}

	private JSONArray users(Collection<User> list, User viewer) {
		JSONArray out = new JSONArray();
		for (User u : list)
			out.put(partial(u, viewer));
		return out;
	}

	/** The live users among ids that the viewer may see. */
	private List<User> ids(Collection<Long> ids, User viewer) {
		List<User> out = new ArrayList<>();
		for (long id : ids)
			if (s.user(id) != null && s.allowed(viewer, s.user(id)))
				out.add(s.user(id));
		return out;
	}

	private JSONArray pics(List<Pic> list) {
		JSONArray out = new JSONArray();
		for (Pic p : list)
			out.put(o("id", p.id, "image_url", url(p.key), "user_id", p.owner));
		return out;
	}

	private JSONObject msg(Msg m) {
		JSONObject j = o("id", m.id, "to", m.to, "from", m.from, "dt", m.dt, "type", m.type, "text", m.text);
		if (IMAGE.equals(m.type) || GIFT.equals(m.type))
			with(j, "image_url", m.url, "action_url", "");
		if (AUDIO.equals(m.type))
			with(j, "audio_url", m.url, "audio_duration", m.duration);
		return j;
	}

	private JSONObject notif(Notif n, User me) {
		User from = s.user(n.from);
		JSONObject j = o("id", n.id, "dt", n.dt, "title", n.title, "description", n.text, "headertext", n.title,
				"type", n.type, "oldid", n.id, "read", n.read, "payload", n.payload);
		if (from != null)
			with(j, "from_user", partial(from, me), "imagepreviewurls", new JSONArray(pictureUrl(from).isEmpty()
					? Collections.emptyList() : Collections.singletonList(pictureUrl(from))));
		return j;
	}

	private JSONObject buzz(Buzz b, User me, int comments) {
		User c = s.users.get(b.owner);
		boolean commented = false;
		for (Comment each : b.comments)
			commented |= each.owner == me.id;
		JSONObject z = o("buzz_type", b.type, "caption", b.text, "created_date", b.dt, "id", String.valueOf(b.id),
				"item_id", b.item, "image_url", b.url, "total_num_comments", b.comments.size(), "total_view_count", b.views,
				"is_approved", true, "total_num_likes", b.likes.size(), "creator", partial(c, me),
				"created_location", o("city", c.city, "state", c.state, "country", c.country,
						"location_perspectival", o("distance_in_mi", distance(c, me))),
				"buzz_perspectival", o("is_liked", b.likes.containsKey(me.id), "is_commented", commented ? 1 : 0));
		JSONArray list = new JSONArray();
		for (Comment each : b.comments.subList(Math.max(0, b.comments.size() - comments), b.comments.size()))
			list.put(comment(each, me));
		return o("buzz", z, "comments", o("elements", list, "has_more", b.comments.size() > comments));
	}

	private JSONObject comment(Comment c, User me) {
		User u = s.users.get(c.owner);
		return o("id", String.valueOf(c.id), "message", c.text, "created_date", c.dt,
				"created_location", o("location_perspectival", o("distance_in_mi", distance(u, me))), "creator", partial(u, me));
	}

	private JSONObject gift(Gift g) {
		return o("id", g.id, "name", g.name, "points", g.points, "category_id", g.category, "category_name",
				Store.GIFT_CATEGORIES[g.category], "image_url", giftUrl(g), "action_url", "");
	}

	/** The gifts a user received, with the count in "stock". */
	private JSONArray giftsOf(User u) {
		JSONArray out = new JSONArray();
		for (Map.Entry<Integer, Integer> e : u.gifts.entrySet())
			for (Gift g : Store.GIFTS)
				if (g.id == e.getKey())
					out.put(with(gift(g), "stock", e.getValue()));
		return out;
	}

	private static Dest dest(long id) {
		for (Dest d : Store.DESTINATIONS)
			if (d.id == id)
				return d;
		return null;
	}

	/** Destinations as the user sees them: unlocked while the user holds a ticket there. */
	private static JSONArray dests(List<Dest> list, User me) {
		JSONArray out = new JSONArray();
		for (Dest d : list)
			out.put(o("id", d.id, "name", d.name, "famous", true, "price", Store.TICKET_PRICE, "unlocked",
					me.travel == d && me.traveling(System.currentTimeMillis()), "latitude", d.lat,
					"longitude", d.lon, "state", d.state, "country", d.country));
		return out;
	}

	private String pictureUrl(User u) {
		List<Pic> list = s.pics(u, false);
		return list.isEmpty() ? "" : url(list.get(0).key);
	}

	/** Miles to show, rounded to a tenth; NaN (left out) when unknown or hidden by the user. */
	private double distance(User u, User viewer) {
		double d = s.miles(viewer, u);
		return u != viewer && !u.shows("show_my_distance") || Double.isNaN(d) ? Double.NaN : Math.round(d * 10) / 10.0;
	}

	// ---------------------------------------------------------------------------------- helpers

	/** A JSON object from name/value pairs, leaving out nulls and NaN. */
	static JSONObject o(Object... kv) {
		return with(new JSONObject(), kv);
	}

	static JSONObject with(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				if (kv[i + 1] != null && !(kv[i + 1] instanceof Double && ((Double) kv[i + 1]).isNaN()))
					j.put((String) kv[i], kv[i + 1]);
			return j;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static Reply json(Object body) {
		return new Reply(200, "application/json;charset=utf-8", body.toString());
	}

	static Reply ok() {
		return new Reply(200, null, (byte[]) null);
	}

	static Reply status(int code) {
		return json(o("status_code", code));
	}

	private static User found(User u) {
		if (u == null)
			throw new Fail(404);
		return u;
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p, String offsetKey, int dflt) {
		int from = Math.min(list.size(), Math.max(0, Store.num(p.get(offsetKey), 0)));
		return list.subList(from, Math.min(list.size(), from + Math.max(0, Store.num(p.get("limit"), dflt))));
	}

	private static JSONArray csv(String s) {
		JSONArray out = new JSONArray();
		for (String v : s.split(","))
			if (!v.trim().isEmpty())
				out.put(v.trim());
		return out;
	}

	private static String sex(String v, String dflt) {
		return "male".equals(v) || "female".equals(v) || "both".equals(v) ? v : dflt;
	}

	/** A birthday as epoch ms or yyyy-MM-dd; 0 when it is neither. */
	private static long birthday(String v) {
		if (v == null || v.trim().isEmpty())
			return 0;
		try {
			if (v.trim().matches("\\d{1,2}/\\d{1,2}/\\d{4}")) // the sign-up form's MM/dd/yyyy
				v = LocalDate.parse(v.trim(), DateTimeFormatter.ofPattern("M/d/yyyy")).toString();
			return v.trim().matches("-?\\d{6,}") ? Long.parseLong(v.trim())
					: LocalDate.parse(v.trim()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String field(Map<String, byte[]> parts, String name) {
		return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : null;
	}
}
