/*
 * Part of the server replacement that stands in for the app's backend for local runs and tests:
 * the in-memory accounts, sessions, profiles, messages, pictures and posts, and the rules over them.
 * Every access holds the Store's lock; the chat long-poll waits on it.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

final class Store {
	static final int START_POINTS = 100;
	/** Points a passport ticket costs: seven days at a destination, or seven more. */
	static final int TICKET_PRICE = 60;
	static final long DAY = 24 * 3600 * 1000L;
	static final String[] ETHNICITIES = {"dont_care", "latin", "african", "native", "asian", "east_indian",
			"pacific", "white", "middle_eastern", "mixed"};
	/** Feature plans: id, name, points (1 look at me, 3 who checked me out, 4 who favorited me, 5 save picture). */
	static final Object[][] FEATURES = {{1, "Look at me", 20}, {3, "Who checked me out", 10},
			{4, "Who favorited me", 10}, {5, "Save picture", 5}};
	static final Gift[] GIFTS = {new Gift(1, 1, "Rose", 10), new Gift(2, 1, "Bouquet", 30),
			new Gift(3, 2, "Teddy bear", 20), new Gift(4, 2, "Cake", 15)};
	static final String[] GIFT_CATEGORIES = {null, "Flowers", "Treats"};
	static final Dest[] DESTINATIONS = {new Dest(1, "New York", "NY", "United States", 40.713, -74.006),
			new Dest(2, "Los Angeles", "CA", "United States", 34.052, -118.244),
			new Dest(3, "London", "England", "United Kingdom", 51.507, -0.128),
			new Dest(4, "Paris", "Ile-de-France", "France", 48.857, 2.352),
			new Dest(5, "Berlin", "Berlin", "Germany", 52.520, 13.405),
			new Dest(6, "Tokyo", "Tokyo", "Japan", 35.690, 139.692),
			new Dest(7, "Sydney", "NSW", "Australia", -33.869, 151.209),
			new Dest(8, "Rio de Janeiro", "RJ", "Brazil", -22.907, -43.173)};

	static final class User {
		final long id, created;
		String email, password, social, name = "", username, sex = "male", interestedIn = "both",
				ethnicity = "dont_care", about = "", relationship = "ask_me", lookingFor = "", bodyType = "",
				interests = "", city = "", state = "", country = "";
		long birthday, lastSeen, travelExpires, lastShakeMatch;
		int age, height, points = START_POINTS, backstagePrice, bid;
		double lat = Double.NaN, lon = Double.NaN;
		Dest travel;
		boolean deleted, emailNotifications = true;
		final Map<String, String> privacy = new LinkedHashMap<>(), search = new LinkedHashMap<>();
		final Set<Long> favorites = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(),
				friends = new LinkedHashSet<>(), pendingFrom = new LinkedHashSet<>(), yes = new LinkedHashSet<>(),
				no = new LinkedHashSet<>(), accepted = new LinkedHashSet<>(), declined = new LinkedHashSet<>(),
				unlockedBackstage = new LinkedHashSet<>();
		/** The kinds of push (Api.PUSH_KINDS) the user turned off. */
		final Set<String> pushOff = new LinkedHashSet<>();
		final Set<Integer> features = new TreeSet<>();
		final Map<Long, Long> deletedChats = new HashMap<>();
		final Map<Long, Integer> ratings = new HashMap<>();
		final Map<Integer, Integer> gifts = new LinkedHashMap<>();
		/** Darwin rule id to the user's last event on it: display, optin or optout. */
		final Map<Integer, String> darwin = new HashMap<>();
		/** Viewer, favouriter or interested liker id to time, oldest first. */
		final LinkedHashMap<Long, Long> checkouts = new LinkedHashMap<>(), favoritedBy = new LinkedHashMap<>(),
				likedBy = new LinkedHashMap<>();

		User(long id, long created) {
			this.id = id;
			this.created = created;
			for (String k : new String[] {"show_my_distance", "show_me_in_interested", "show_me_in_meet",
					"show_me_in_buzz", "show_me_in_meetme"})
				privacy.put(k, "true");
		}

		boolean shows(String privacyKey) {
			return !"false".equals(privacy.get(privacyKey));
		}

		boolean traveling(long now) {
			return travel != null && travelExpires > now;
		}
	}

	static final class Msg {
		long id, from, to, dt;
		String type = "message.type.text", text = "", url, action;
		int duration;
		boolean read, hidden;
	}

	static final class Pic {
		long id, owner, dt, order;
		String key;
		boolean backstage, chat;
	}

	static final class Notif {
		long id, to, from, dt;
		int type;
		String title, text;
		/** What a tap opens (a buzz's id), if anything. */
		String payload;
		boolean read;
	}

	static final class Buzz {
		long id, owner, dt, item;
		String type = "BUZZ_TEXT", text = "", url;
		Integer gift;
		int views;
		final List<Comment> comments = new ArrayList<>();
		final LinkedHashMap<Long, Long> likes = new LinkedHashMap<>();
	}

	static final class Comment {
		long id, owner, dt;
		String text;
	}

	static final class Gift {
		final int id, category, points;
		final String name;

		Gift(int id, int category, String name, int points) {
			this.id = id;
			this.category = category;
			this.name = name;
			this.points = points;
		}
	}

	/** A login held until a person answers what a + b is. */
	static final class Captcha {
		final Map<String, String> login;
		final int a, b;

		Captcha(Map<String, String> login, int a, int b) {
			this.login = login;
			this.a = a;
			this.b = b;
		}
	}

	static final class Dest {
		final long id;
		final String name, state, country;
		final double lat, lon;

		Dest(long id, String name, String state, String country, double lat, double lon) {
			this.id = id;
			this.name = name;
			this.state = state;
			this.country = country;
			this.lat = lat;
			this.lon = lon;
		}
	}

	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> sessions = new HashMap<>();
	final List<Msg> messages = new ArrayList<>();
	final List<Notif> notifications = new ArrayList<>();
	final Map<Long, Pic> pics = new LinkedHashMap<>();
	final Map<String, byte[]> media = new HashMap<>();
	final Map<String, String> uploads = new HashMap<>();
	final Map<Long, Buzz> buzzes = new LinkedHashMap<>();
	/** Stored as sent: user reports, invites, error reports, push tokens, analytics batches. */
	final List<String> reports = new ArrayList<>(), invites = new ArrayList<>(), errorReports = new ArrayList<>(),
			dataBatches = new ArrayList<>();
	final Map<Long, String> pushTokens = new HashMap<>();
	/** Recipient id to the ids of the users typing to them and when, until the chat long-poll delivers it. */
	final Map<Long, Map<Long, Long>> typing = new HashMap<>();
	/** The user waiting in shake to chat for a partner, if any. */
	User shaker;
	/** Failed logins of an address (lower case) since its last good one. */
	final Map<String, Integer> failedLogins = new HashMap<>();
	/** Logins held for a captcha, by its sid. */
	final Map<String, Captcha> captchas = new HashMap<>();
	private long seq = 1000, clock;

	long nextId() {
		return ++seq;
	}

	/** Milliseconds, strictly increasing, so "newer than a timestamp" never skips or repeats an item. */
	long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	User byEmail(String email) {
		for (User u : users.values())
			if (!u.deleted && u.email != null && u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	User byName(String username) {
		for (User u : users.values())
			if (!u.deleted && username.equalsIgnoreCase(u.username))
				return u;
		return null;
	}

	/** A live user by id, or null. */
	User user(long id) {
		User u = users.get(id);
		return u == null || u.deleted ? null : u;
	}

	User register(String email, String password) {
		User u = new User(nextId(), now());
		u.email = email.trim();
		u.password = password;
		users.put(u.id, u);
		return u;
	}

	/** Holds a login's form until its captcha, a sum of two small numbers, is answered; returns the captcha's sid. */
	String holdForCaptcha(Map<String, String> login) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		captchas.put(sid, new Captcha(new HashMap<>(login), 1 + (int) (nextId() % 9), 1 + (int) (now() % 9)));
		return sid;
	}

	String openSession(User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.id);
		u.lastSeen = now();
		return sid;
	}

	User bySession(String sid) {
		Long id = sid == null ? null : sessions.get(sid);
		User u = id == null ? null : user(id);
		if (u != null)
			u.lastSeen = System.currentTimeMillis();
		return u;
	}

	void delete(User u) {
		u.deleted = true;
		sessions.values().removeIf(id -> id == u.id);
	}

	boolean spend(User u, int points) {
		if (points < 0 || u.points < points)
			return false;
		u.points -= points;
		return true;
	}

	/** Neither has blocked the other. */
	boolean allowed(User a, User b) {
		return !a.blocked.contains(b.id) && !b.blocked.contains(a.id);
	}

	Msg send(User from, User to, String type, String text) {
		Msg m = new Msg();
		m.id = nextId();
		m.from = from.id;
		m.to = to.id;
		m.dt = now();
		m.type = type;
		m.text = text == null ? "" : text;
		m.hidden = to.blocked.contains(from.id);
		messages.add(m);
		notifyAll();
		return m;
	}

	/** A first message from a stranger: the receiver never wrote to the sender nor accepted them. */
	boolean isRequest(long from, User to) {
		if (to.accepted.contains(from))
			return false;
		for (Msg m : messages)
			if (m.from == to.id && m.to == from)
				return false;
		return true;
	}

	/** The messages between me and peer that I may see, oldest first. */
	List<Msg> conversation(User me, long peer) {
		long cut = me.deletedChats.getOrDefault(peer, 0L);
		List<Msg> out = new ArrayList<>();
		for (Msg m : messages)
			if (m.id > cut && (m.from == me.id && m.to == peer || m.to == me.id && m.from == peer && !m.hidden))
				out.add(m);
		return out;
	}

	/** Last message per peer, newest conversation first; requests = chats someone else started with me. */
	List<Msg> inbox(User me, boolean requests) {
		Set<Long> peers = new LinkedHashSet<>();
		for (Msg m : messages)
			if (m.from == me.id || m.to == me.id)
				peers.add(m.from == me.id ? m.to : m.from);
		List<Msg> out = new ArrayList<>();
		for (long peer : peers) {
			List<Msg> c = conversation(me, peer);
			if (!c.isEmpty() && user(peer) != null && !me.declined.contains(peer) && isRequest(peer, me) == requests)
				out.add(c.get(c.size() - 1));
		}
		out.sort(Comparator.comparingLong((Msg m) -> m.dt).reversed());
		return out;
	}

	/** Busy for the icebreaker: three or more chat requests that the user has not answered. */
	boolean icebreakerBusy(User u) {
		return inbox(u, true).size() >= 3;
	}

	int unread(User me, long peer) {
		int n = 0;
		for (Msg m : conversation(me, peer))
			if (m.to == me.id && !m.read)
				n++;
		return n;
	}

	/** The new notification, or null when none is made (to oneself, or between blocked users). */
	Notif notify(User to, User from, int type, String title, String text) {
		if (to == null || from != null && (to.id == from.id || !allowed(to, from)))
			return null;
		Notif n = new Notif();
		n.id = nextId();
		n.to = to.id;
		n.from = from == null ? 0 : from.id;
		n.dt = now();
		n.type = type;
		n.title = title;
		n.text = text;
		notifications.add(n);
		notifyAll();
		return n;
	}

	/** Where a user searches from: the passport destination while traveling, else the stored location. */
	double[] origin(User u) {
		return u.traveling(System.currentTimeMillis()) ? new double[] {u.travel.lat, u.travel.lon}
				: new double[] {u.lat, u.lon};
	}

	/** Miles between the viewer's origin and the user's stored location, NaN when either is unknown. */
	double miles(User viewer, User u) {
		double[] a = origin(viewer), b = origin(u);
		return miles(a[0], a[1], b[0], b[1]);
	}

	static double miles(double lat1, double lon1, double lat2, double lon2) {
		double p = Math.PI / 180, h = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
				+ Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lon2 - lon1) * p / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(h));
	}

	/** Sorts nearest first; users at an unknown distance go last. */
	void byDistance(User viewer, List<User> list) {
		list.sort(Comparator.comparingDouble(u -> {
			double d = miles(viewer, u);
			return Double.isNaN(d) ? Double.MAX_VALUE : d;
		}));
	}

	/** users/search: the other users that pass the client's filters, nearest first. */
	List<User> search(User me, Map<String, String> p) {
		String sex = p.getOrDefault("other_gender", "both"), into = p.getOrDefault("other_interested_in", "both");
		int min = num(p.get("other_min_age"), 0), max = num(p.get("other_max_age"), 0);
		List<String> eth = p.containsKey("other_ethnicity_multi") && !p.get("other_ethnicity_multi").isEmpty()
				? Arrays.asList(p.get("other_ethnicity_multi").split(",")) : null;
		double radius = radius(num(p.get("search_level"), 2));
		List<User> out = new ArrayList<>();
		for (User u : users.values()) {
			double d = miles(me, u);
			if (u.deleted || u.id == me.id || !allowed(me, u) || !u.shows("show_me_in_meet")
					|| !"both".equals(sex) && !sex.equals(u.sex)
					|| !"both".equals(into) && !into.equals(u.interestedIn) && !"both".equals(u.interestedIn)
					|| u.age > 0 && (min > 0 && u.age < min || max > 0 && u.age > max)
					|| eth != null && !eth.contains(u.ethnicity) || d > radius)
				continue;
			out.add(u);
		}
		byDistance(me, out);
		return out;
	}

	/** Miles covered by a search level (UserZoomLevel: 12 near, 9 city, 6 state, 5 country, 2 world). */
	static double radius(int level) {
		return level >= 12 ? 25 : level >= 9 ? 60 : level >= 6 ? 400 : level >= 5 ? 2000 : Double.MAX_VALUE;
	}

	/** Interested: users I have not answered, of the sex I am interested in, nearest first. */
	List<User> candidates(User me) {
		List<User> out = new ArrayList<>();
		for (User u : users.values())
			if (!u.deleted && u.id != me.id && allowed(me, u) && u.shows("show_me_in_interested")
					&& !me.yes.contains(u.id) && !me.no.contains(u.id)
					&& ("both".equals(me.interestedIn) || me.interestedIn.equals(u.sex)))
				out.add(u);
		byDistance(me, out);
		return out;
	}

	Pic addPic(User owner, String key, boolean backstage, boolean chat) {
		Pic p = new Pic();
		p.id = nextId();
		p.owner = owner.id;
		p.key = key;
		p.backstage = backstage;
		p.chat = chat;
		p.dt = now();
		p.order = p.id;
		pics.put(p.id, p);
		return p;
	}

	/** A user's profile or backstage pictures in their order. */
	List<Pic> pics(User u, boolean backstage) {
		List<Pic> out = new ArrayList<>();
		for (Pic p : pics.values())
			if (p.owner == u.id && !p.chat && p.backstage == backstage)
				out.add(p);
		out.sort(Comparator.comparingLong(p -> p.order));
		return out;
	}

	/** New key for uploaded bytes. */
	String newKey(String prefix) {
		return prefix + nextId();
	}

	static int num(String s, int dflt) {
		try {
			return s == null ? dflt : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static long lnum(String s, long dflt) {
		try {
			return s == null ? dflt : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static double dnum(String s) {
		try {
			return s == null || s.trim().isEmpty() ? Double.NaN : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
