/*
 * Keeps users, posts ("secrets"), comments, topics, bottles and messages in memory, in
 * insertion-ordered maps keyed by ids that per-kind counters hand out from 1, and seeds them in
 * the constructor with one psychologist user, three topics and a site log. The new* factories take
 * the next id, stamp the time in Unix seconds and register the record. The figures (likes, thanks,
 * score, level, hot score and haversine distance on a 6371 km radius) are worked out again by
 * scanning every record on each call. The view methods pass those figures to ApiServer.obj to
 * build the maps sent as JSON, with post and comment content left in its stored Base64.
 */
package server;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Part of the replacement of the app's API server (api.service.example), which can't be had: the
 * in-memory records every answer is computed from, and the JSON shapes the app's models read.
 */
public class Store {

	public static final Charset UTF8 = Charset.forName("UTF-8");

	public static class User {
		public int uid, gender, birthday, doctor, isAdmin, bindType, hasShared, lastLogin, pushType = 2;
		public int driftSwitch = 1, driftType = 1, strangerSwitch = 1, strangerLimit = 10, sayHelloLimit = 10;
		public int visibility = 1, nextRebornAt;
		public String login = "", avatar = "", device = "", province = "", city = "";
		public String umToken = "", xtToken = "", desc = "", qualification = "";
		public double lat, lng;
		/** bind type (0 account, 1 QQ, 2 Sina, 3 WeChat) to {user_name, MD5 password}. */
		public final Map<Integer, String[]> binds = new TreeMap<Integer, String[]>();
		public final Set<Integer> following = new LinkedHashSet<Integer>();
		public final Set<Integer> friends = new LinkedHashSet<Integer>(), requests = new LinkedHashSet<Integer>();
		public final Set<Integer> blacklist = new LinkedHashSet<Integer>(), hiddenFeed = new LinkedHashSet<Integer>();
		public final Set<Integer> hiddenMine = new LinkedHashSet<Integer>(), hiddenCommented = new LinkedHashSet<Integer>();
		public final Set<Integer> ignoredPush = new LinkedHashSet<Integer>(), receivedLogs = new LinkedHashSet<Integer>();
		public final Set<String> checkIns = new LinkedHashSet<String>(), unlocked = new LinkedHashSet<String>();
		public final Map<Integer, String> remarks = new HashMap<Integer, String>();
		/** bottle id to the time it was fished. */
		public final Map<Integer, Integer> fished = new LinkedHashMap<Integer, Integer>();

		public boolean hasPassword() {
			return binds.size() > 0;
		}
	}

	public static class Secret {
		public int id, uid, tagId, help, onlyDoctor, postAt, reads, deleted, previousId, ignored;
		public String title = "", content = "", province = "", city = "", district = "", address = "";
		public double lat, lng;
		public final Set<Integer> hugs = new LinkedHashSet<Integer>(), followers = new LinkedHashSet<Integer>();

		/** The content as text (it is stored Base64, as sent). */
		public String text() {
			return unb64(content);
		}
	}

	/** A top-level comment (parentId 0), a reply in a comment's thread (parentId = its id) or the author's appended text. */
	public static class Comment {
		public int id, aid, uid, parentId, atUid, createdAt, deleted;
		public boolean append;
		public String content = "", province = "", city = "";
		public final Map<Integer, Integer> votes = new HashMap<Integer, Integer>(), thanks = new LinkedHashMap<Integer, Integer>();

		public String text() {
			return unb64(content);
		}
	}

	public static class Topic {
		public int id, uid, psychological;
		public String name = "", content = "", image = "";
		public final Set<Integer> followers = new LinkedHashSet<Integer>();
	}

	public static class Bottle {
		public int id, uid, createdAt, duration, fishedBy, opened;
		public String content = "", image = "", sound = "", province = "", city = "";
		public double lat, lng;
		public final List<String> replies = new ArrayList<String>();
	}

	/** A hello, a chat line, a friend request or a site log (to = 0), in plain text. */
	public static class Msg {
		public int id, from, to, time;
		public String type = "", title = "", text = "";
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<String, Integer> devices = new HashMap<String, Integer>();
	public final Map<Integer, Secret> secrets = new LinkedHashMap<Integer, Secret>();
	public final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	public final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	public final Map<Integer, Bottle> bottles = new LinkedHashMap<Integer, Bottle>();
	public final List<Msg> messages = new ArrayList<Msg>();
	/** Event cards an operator puts on page 1 of the hot and latest feeds (id: a topic's, title, content, button_type, image, position). */
	public final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
	/** Sponsored-app cards an operator puts on every page of those feeds (id, position, alert_view, name, url, text, image, avatar). */
	public final List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
	/** Web logins by the code of the web page's QR address, to the uid that confirmed it. */
	public final Map<String, Integer> webLogins = new LinkedHashMap<String, Integer>();
	/** Reports, feedback, error reports and statistics, one line each. */
	public final List<String> records = new ArrayList<String>();
	private int nextUser = 1, nextSecret = 1, nextComment = 1, nextTopic = 1, nextBottle = 1, nextMsg = 1;

	/** The starting data: one psychologist, three topics and a welcome notice. */
	public Store() {
		User doc = newUser("");
		doc.login = "心理咨询师";
		doc.doctor = 1;
		doc.gender = 2;
		doc.desc = "倾听你的烦恼";
		doc.qualification = "国家二级心理咨询师";
		newTopic(0, "心事", "说出你的心事", 0);
		newTopic(0, "职场", "工作中的那些事", 0);
		newTopic(0, "心理", "请心理咨询师帮帮我", 1);
		Msg log = newMsg(0, 0, "sitelog", "欢迎你来倾诉心事，请遵守社区规范。");
		log.title = "欢迎";
	}

	public static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static String day(int time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000L));
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < d.length; i++) {
				sb.append(String.format("%02x", d[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String b64(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(UTF8));
	}

	/** Base64 text decoded, or the value itself when it is not Base64 (the app does the same). */
	public static String unb64(String s) {
		try {
			return new String(java.util.Base64.getDecoder().decode(s.replaceAll("\\s", "")), UTF8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	public User newUser(String device) {
		User u = new User();
		u.uid = nextUser++;
		u.login = "匿名" + u.uid;
		u.device = device;
		u.lastLogin = now();
		u.nextRebornAt = now() + 7 * 24 * 3600;
		users.put(u.uid, u);
		if (device.length() > 0) {
			devices.put(device, u.uid);
		}
		return u;
	}

	public User byDevice(String device) {
		Integer uid = devices.get(device);
		return uid == null ? null : users.get(uid);
	}

	/** The user holding the account name (of any bind type), and the type, or null. */
	public Object[] byName(String name) {
		for (User u : users.values()) {
			for (Map.Entry<Integer, String[]> e : u.binds.entrySet()) {
				if (e.getValue()[0].equals(name)) {
					return new Object[] { u, e.getKey() };
				}
			}
		}
		return null;
	}

	public Secret newSecret(int uid) {
		Secret s = new Secret();
		s.id = nextSecret++;
		s.uid = uid;
		s.postAt = now();
		secrets.put(s.id, s);
		return s;
	}

	public Comment newComment(int aid, int uid) {
		Comment c = new Comment();
		c.id = nextComment++;
		c.aid = aid;
		c.uid = uid;
		c.createdAt = now();
		comments.put(c.id, c);
		return c;
	}

	public Topic newTopic(int uid, String name, String content, int psychological) {
		Topic t = new Topic();
		t.id = nextTopic++;
		t.uid = uid;
		t.name = name;
		t.content = content;
		t.psychological = psychological;
		topics.put(t.id, t);
		return t;
	}

	public Bottle newBottle(int uid) {
		Bottle b = new Bottle();
		b.id = nextBottle++;
		b.uid = uid;
		b.createdAt = now();
		bottles.put(b.id, b);
		return b;
	}

	public Msg newMsg(int from, int to, String type, String text) {
		Msg m = new Msg();
		m.id = nextMsg++;
		m.from = from;
		m.to = to;
		m.type = type;
		m.text = text;
		m.time = now();
		messages.add(m);
		return m;
	}

	public void record(String line) {
		records.add(line);
	}

	// ---- derived figures ----

	public List<Secret> secretsOf(int uid) {
		List<Secret> l = new ArrayList<Secret>();
		for (Secret s : secrets.values()) {
			if (s.uid == uid && s.deleted == 0) {
				l.add(s);
			}
		}
		return l;
	}

	/** The live comments, replies and appended texts of an article (aid 0: of all articles). */
	public List<Comment> commentsOf(int aid, int uid) {
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : comments.values()) {
			if (c.deleted == 0 && (aid == 0 || c.aid == aid) && (uid == 0 || c.uid == uid)) {
				l.add(c);
			}
		}
		return l;
	}

	public int thanksOf(int uid, int since) {
		int n = 0;
		for (Comment c : comments.values()) {
			if (c.uid == uid && c.deleted == 0) {
				for (Integer t : c.thanks.values()) {
					if (t >= since) {
						n++;
					}
				}
			}
		}
		return n;
	}

	public int likesOf(int uid) {
		int n = 0;
		for (Comment c : comments.values()) {
			if (c.uid == uid && c.deleted == 0) {
				n += count(c.votes, 1);
			}
		}
		for (Secret s : secretsOf(uid)) {
			n += s.hugs.size();
		}
		return n;
	}

	public int followersOf(int uid) {
		int n = 0;
		for (User u : users.values()) {
			if (u.following.contains(uid)) {
				n++;
			}
		}
		return n;
	}

	public int scoreOf(User u) {
		return secretsOf(u.uid).size() * 5 + commentsOf(0, u.uid).size() * 2 + thanksOf(u.uid, 0) * 3 + u.checkIns.size();
	}

	public int levelOf(User u) {
		return 1 + scoreOf(u) / 50;
	}

	public static int count(Map<Integer, Integer> votes, int value) {
		int n = 0;
		for (Integer v : votes.values()) {
			if (v == value) {
				n++;
			}
		}
		return n;
	}

	/** Hot score: comments weigh twice, hugs and follows once. */
	public int hot(Secret s) {
		int n = 0;
		for (Comment c : commentsOf(s.id, 0)) {
			if (!c.append) {
				n++;
			}
		}
		return n * 2 + s.hugs.size() + s.followers.size();
	}

	/** Kilometres between two points; -1 when either has no location. */
	public static double km(double lat1, double lng1, double lat2, double lng2) {
		if ((lat1 == 0 && lng1 == 0) || (lat2 == 0 && lng2 == 0)) {
			return -1;
		}
		double r = Math.PI / 180;
		double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static int age(int birthday) {
		if (birthday <= 0) {
			return 0;
		}
		return (int) ((now() - birthday) / (365.25 * 24 * 3600));
	}

	// ---- JSON views (keys as the app's models name them) ----

	/** The user-state object of sign-in and login. */
	public Map<String, Object> state(User u) {
		List<Integer> types = new ArrayList<Integer>(u.binds.keySet());
		String userName = u.binds.containsKey(u.bindType) ? u.binds.get(u.bindType)[0] : "";
		return ApiServer.obj("uid", u.uid, "login", u.login, "user_name", userName,
				"UNIX_TIMESTAMP(next_reborn_at)", u.nextRebornAt, "sessionid", md5(u.uid + ":" + u.device),
				"gender", u.gender, "born_year", u.birthday, "birthday", u.birthday, "avatar", u.avatar,
				"say_hello_limit", u.sayHelloLimit, "has_shared", u.hasShared, "bind_type", u.bindType,
				"doctor", u.doctor, "drift_bottle_switch", u.driftSwitch, "drift_bottle_type", u.driftType,
				"stranger_information_switch", u.strangerSwitch, "binds", types,
				"stranger_conversation_limit", u.strangerLimit, "like", likesOf(u.uid), "thank", thanksOf(u.uid, 0),
				"message_hint", "", "level", levelOf(u), "registered", u.hasPassword() ? 1 : 0,
				"articles_visibility", u.visibility);
	}

	/** A user card: User, SecretUser, ProfileUser and NearUser keys in one. */
	public Map<String, Object> card(User u, User viewer) {
		double d = viewer == null ? -1 : km(viewer.lat, viewer.lng, u.lat, u.lng);
		return ApiServer.obj("uid", u.uid, "user_id", u.uid, "login", u.login, "gender", u.gender,
				"birthday", u.birthday, "avatar", u.avatar, "level", levelOf(u), "doctor", u.doctor,
				"is_admin", u.isAdmin, "thank", thanksOf(u.uid, 0), "like", likesOf(u.uid),
				"attention_user_number", followersOf(u.uid), "my_attention_number", u.following.size(),
				"attention_status", viewer != null && viewer.following.contains(u.uid) ? 1 : 0,
				"commented_number", commentsOf(0, u.uid).size(), "article_number", secretsOf(u.uid).size(),
				"stranger_information_switch", u.strangerSwitch, "rank", 0, "province", u.province, "city", u.city,
				"distance", (float) Math.max(d, 0), "last_login_time", u.lastLogin, "vote_count", likesOf(u.uid));
	}

	public Map<String, Object> tag(Topic t, User viewer) {
		int n = 0;
		for (Secret s : secrets.values()) {
			if (s.tagId == t.id && s.deleted == 0) {
				n++;
			}
		}
		return ApiServer.obj("id", t.id, "name", t.name, "content", t.content, "psychological", t.psychological,
				"tag_info", t.content, "tag_image", t.image, "attention_count", t.followers.size(),
				"article_count", n, "attention", viewer != null && t.followers.contains(viewer.uid) ? 1 : 0);
	}

	/** An Article; lat/lng is where the viewer is (0, 0: unknown). */
	public Map<String, Object> article(Secret s, User v, double lat, double lng) {
		User a = users.get(s.uid);
		int vid = v == null ? 0 : v.uid;
		int all = 0, open = 0;
		for (Comment c : commentsOf(s.id, 0)) {
			if (!c.append) {
				all++;
				if (c.parentId == 0 && c.uid != s.uid) {
					open++;
				}
			}
		}
		Secret next = null;
		for (Secret o : secrets.values()) {
			if (o.previousId == s.id && o.deleted == 0) {
				next = o;
			}
		}
		Secret prev = secrets.get(s.previousId);
		Topic t = topics.get(s.tagId);
		List<Object> tags = new ArrayList<Object>();
		if (t != null) {
			tags.add(tag(t, v));
		}
		double d = km(lat, lng, s.lat, s.lng);
		return ApiServer.obj("id", s.id, "uid", s.uid, "title", s.title, "content", s.content, "commented", all,
				"from", "", "avatar", a.avatar, "post_at", s.postAt, "read_number", s.reads,
				"hug_num", s.hugs.size(), "hug_status", s.hugs.contains(vid) ? 1 : 0,
				"attention_num", s.followers.size(), "attention_status", s.followers.contains(vid) ? 1 : 0,
				"score", String.valueOf(hot(s)), "login", a.login, "rank", "", "province", s.province, "city", s.city,
				"distance", d < 0 ? 0 : Math.max(1, (int) Math.round(d)), "birthday", a.birthday, "gender", a.gender,
				"level", levelOf(a), "anonymous", 0, "articles_visibility", a.visibility, "comment_status", "open",
				"open", 1, "next_id", next == null ? 0 : next.id, "next_title", next == null ? "" : next.title,
				"previous_id", prev == null ? 0 : prev.id, "previous_title", prev == null ? "" : prev.title,
				"status", s.uid == vid ? "self" : "", "notice", 0, "image", "",
				"stranger_information_switch", a.strangerSwitch, "doctor", a.doctor, "is_admin", a.isAdmin,
				"public_comments_count", open, "deleted", s.deleted, "help", s.help, "tag_id", s.tagId, "tags", tags,
				"tag_image", t == null ? "" : t.image, "tag_info", t == null ? "" : t.content);
	}

	public static List<Object> at(User u) {
		List<Object> l = new ArrayList<Object>();
		if (u != null) {
			l.add(ApiServer.obj("login", u.login, "id", u.uid));
		}
		return l;
	}

	/** A Comment with its thread (lzl). */
	public Map<String, Object> comment(Comment c, User v) {
		User a = users.get(c.uid);
		Secret s = secrets.get(c.aid);
		int vid = v == null ? 0 : v.uid;
		List<Object> lzl = new ArrayList<Object>();
		int lz = 0;
		for (Comment r : commentsOf(c.aid, 0)) {
			if (r.parentId == c.id) {
				lzl.add(ApiServer.obj("login", users.get(r.uid).login, "comment_id", r.id, "content", r.content,
						"created_at", r.createdAt, "user_id", r.uid, "at", at(users.get(r.atUid))));
				if (r.uid == s.uid) {
					lz = 1;
				}
			}
		}
		Integer vote = c.votes.get(vid);
		double d = v == null ? -1 : km(v.lat, v.lng, a.lat, a.lng);
		return ApiServer.obj("comment_id", c.id, "article_id", c.aid, "lz_replied", lz, "login", a.login,
				"neg", count(c.votes, -1), "voted", vote == null ? 0 : vote, "parent_id", c.parentId,
				"content", c.content, "pos", count(c.votes, 1), "created_at", c.createdAt, "user_id", c.uid,
				"commented", lzl.size(), "gender", a.gender, "city", c.city, "province", c.province,
				"distance", d < 0 ? 0 : (int) Math.round(d), "avatar", a.avatar, "articles_visibility", a.visibility,
				"left_permission", 0, "age", age(a.birthday), "is_admin", a.isAdmin, "doctor", a.doctor,
				"stranger_information_switch", a.strangerSwitch, "level", levelOf(a), "thank", c.thanks.size(),
				"thank_status", c.thanks.containsKey(vid) ? 1 : 0, "lzl", lzl, "at", at(users.get(c.atUid)));
	}

	/** A Profile item (a user's answer under an article), in plain text. */
	public Map<String, Object> answer(Comment c) {
		Secret s = secrets.get(c.aid);
		return ApiServer.obj("desc", s.text(), "score", String.valueOf(c.thanks.size()), "comment_content", c.text(),
				"article_id", c.aid, "comment_id", c.parentId == 0 ? c.id : c.parentId,
				"comment_type", c.parentId == 0 ? "comment" : "reply", "avatar", users.get(s.uid).avatar);
	}
}
