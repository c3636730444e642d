package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.ApiServer.Req;
import server.Store.Bottle;
import server.Store.Comment;
import server.Store.Msg;
import server.Store.Secret;
import server.Store.User;

/**
 * Part of the replacement of the app's API server: members and accounts, follows, friends and
 * blacklist, messages and chat, drift bottles, nearby users, psychologists, levels, push tokens,
 * reports, feedback and the app config.
 */
class Members {

	static final int BOTTLES_A_DAY = 10, THROWS_A_DAY = 5;
	/** The app config's limit_comment flag: 1 limits each user to Secrets.COMMENT_TURNS comments a secret. */
	static final int LIMIT_COMMENT = 0;

	static Map<String, Object> needLogin() {
		return ApiServer.fail(111, "请先登录", "Please sign in first");
	}

	static Map<String, Object> route(Store st, Req r, ApiServer server) {
		String p = r.path;
		User me = r.me;
		if (p.equals("member/signin")) {
			return signin(st, r);
		} else if (p.equals("member/signup")) {
			return signup(st, r);
		} else if (p.equals("member/login")) {
			return login(st, r);
		} else if (p.equals("member/check_user_name")) {
			return st.byName(r.q("user_name")) == null ? ApiServer.ok() : ApiServer.obj("err", 1);
		} else if (p.equals("member/check_name_register")) {
			String name = Store.unb64(r.b("name"));
			for (User u : st.users.values()) {
				if (u.login.equals(name) && u != me) {
					return ApiServer.obj("err", 1);
				}
			}
			if (me != null && name.trim().length() > 0) {
				// a free name is registered to the caller: the rename of SetNickName
				me.login = name.trim();
			}
			return ApiServer.ok();
		} else if (p.equals("sns/oauth2/access_token")) {
			// WeChat's own sign-in (not rebuilt): an openid that follows from the code
			String openid = "wx" + Store.md5("openid:" + r.q("code")).substring(0, 24);
			return ApiServer.obj("access_token", Store.md5("token:" + r.q("code")), "expires_in", 7200,
					"refresh_token", Store.md5("refresh:" + r.q("code")), "openid", openid, "scope", "snsapi_userinfo");
		} else if (p.equals("conf/get_appinfo")) {
			return ApiServer.obj("err", 0, "build", server.appBuild, "version", server.appVersion, "adsswitch", 0, "cycle_time", 60,
					"core_user", st.users.size(), "url", server.getBaseUrl() + "download/app.apk",
					"change", server.appChange, "unusedfiled", server.appChange, "message_poll_enabled", 1, "message_tcp_enabled", 0,
					"message_statistics_enabled", 0, "stranger_setting_visibile", 1, "limit_comment", LIMIT_COMMENT, "dianle", 0,
					"xintui", server.xintui, "close_change_bind", 0, "close_bottle_image", 0, "has_shangcheng", server.hasShangcheng);
		} else if (p.equals("") || p.equals("message/api/message_receive_confirm")
				|| p.equals("message/api/rongcloud_baulk_rate") || p.equals("member/add_register")) {
			st.record("call /" + p + " from " + (me == null ? 0 : me.uid) + ": "
					+ (p.equals("") ? r.raw : Store.unb64(r.q("data") + r.q("text"))));
			return ApiServer.ok();
		} else if (p.matches("web/qr_login/[^/]+")) {
			// a web page's QR address, confirmed by the app: argv is the MD5 of the app's salt and the uid
			if (st.users.get(r.qi("uid")) == null || !Store.md5("YOUR_WEB_LOGIN_SALT" + r.qi("uid")).equalsIgnoreCase(r.q("argv"))) {
				return ApiServer.fail(1, "登录失败", "Login failed");
			}
			st.webLogins.put(r.seg[2], r.qi("uid"));
			return ApiServer.ok();
		} else if (p.equals("member/get_user") || p.equals("member/get_user_info") || p.equals("member/profile")) {
			User u = st.users.get(r.qi("uid"));
			if (u == null) {
				return ApiServer.fail(1, "该用户不存在", "No such user");
			}
			Map<String, Object> card = st.card(u, me);
			return ApiServer.ok("user", card, "member_profile", card);
		} else if (p.equals("member/api/doctor_list")) {
			List<Object> l = new ArrayList<Object>();
			for (User u : st.users.values()) {
				if (u.doctor == 1) {
					l.add(doctor(st, u, me));
				}
			}
			return ApiServer.ok("doctors", Secrets.page(l, r.qi("page"), 20));
		} else if (p.equals("member/api/doctor_profile")) {
			User u = st.users.get(r.qi("uid"));
			if (u == null || u.doctor != 1) {
				return ApiServer.fail(1, "该咨询师不存在", "No such psychologist");
			}
			Map<String, Object> m = ApiServer.ok();
			m.putAll(doctor(st, u, me));
			return m;
		} else if (p.equals("member/api/hot_user")) {
			return hotUsers(st, r);
		} else if (p.startsWith("attention/attention_users/") || p.startsWith("attention/my_attention/")) {
			User u = st.users.get(r.n(2));
			List<Object> l = new ArrayList<Object>();
			for (User o : st.users.values()) {
				if (u != null && (p.startsWith("attention/my_attention/") ? u.following.contains(o.uid) : o.following.contains(u.uid))) {
					l.add(st.card(o, me));
				}
			}
			return ApiServer.ok("list", Secrets.page(l, r.n(3), 20), "total", l.size());
		} else if (p.startsWith("lbs/api/near_user/")) {
			return nearUsers(st, r);
		} else if (p.equals("lbs/api/get_user_lbs")) {
			User u = st.users.get(r.qi("uid"));
			return u == null ? ApiServer.fail(1, "", "") : ApiServer.ok("province", u.province, "city", u.city);
		} else if (p.equals("sitelog/api/get_valid")) {
			List<Object> l = new ArrayList<Object>();
			for (Msg m : st.messages) {
				if (m.type.equals("sitelog") && (me == null || !me.receivedLogs.contains(m.id))) {
					l.add(ApiServer.obj("id", m.id, "title", m.title, "content", m.text, "add_datetime",
							new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(m.time * 1000L))));
				}
			}
			return ApiServer.ok("data", l);
		}
		if (!p.startsWith("member/") && !p.startsWith("attention/api/") && !p.startsWith("report/api/")
				&& !p.startsWith("message/") && !p.startsWith("chat/") && !p.startsWith("sitelog/")
				&& !p.startsWith("friend/") && !p.startsWith("blacklist/") && !p.startsWith("drift_bottle/")
				&& !p.equals("comment/set_push_token") && !p.equals("comment/clean_push_token") && !p.equals("feedback/add")) {
			return null;
		}
		// everything below acts for the caller
		if (me == null) {
			return p.startsWith("friend/") ? ApiServer.obj("error", 111, "err", 111) : needLogin();
		}
		if (p.startsWith("friend/") || p.startsWith("blacklist/")) {
			return friends(st, r, me);
		} else if (p.startsWith("drift_bottle/")) {
			return bottles(st, r, me);
		} else if (p.startsWith("message/") || p.startsWith("chat/")) {
			return messages(st, r, me, server);
		}
		return account(st, r, me);
	}

	// ---- sign-in, sign-up, login ----

	static Map<String, Object> signin(Store st, Req r) {
		User u = r.claimed;
		if (u == null && r.device.length() > 0) {
			u = st.byDevice(r.device);
		}
		if (u == null) {
			if (r.device.length() == 0) {
				int waiting = 0;
				for (Bottle b : st.bottles.values()) {
					waiting += b.fishedBy == 0 ? 1 : 0;
				}
				return ApiServer.obj("err", 301, "alert", "", "alert_en", "", "piaoliuping", waiting);
			}
			u = st.newUser(r.device);
		}
		if (!ApiServer.tokenOk(u, r.q("secret_token"))) {
			// a password is set for this user: 403 none given, 405 a wrong one
			return ApiServer.obj("err", r.q("secret_token").length() == 0 ? 403 : 405, "alert", "", "alert_en", "",
					"registered", 1, "say_hello_limit", u.sayHelloLimit, "has_shared", u.hasShared);
		}
		attach(st, u, r.device);
		if (r.bd("latitude") != 0 || r.bd("longitude") != 0) {
			u.lat = r.bd("latitude");
			u.lng = r.bd("longitude");
			u.province = r.b("province");
			u.city = r.b("city");
		}
		return ApiServer.ok(st.state(u));
	}

	/** The device now signs in as u. */
	static void attach(Store st, User u, String device) {
		u.lastLogin = Store.now();
		if (device.length() > 0) {
			u.device = device;
			st.devices.put(device, u.uid);
		}
	}

	static Map<String, Object> signup(Store st, Req r) {
		String name = r.b("user_name");
		String login = r.b("login").length() > 0 ? r.b("login") : r.b("nickname");
		if (name.length() > 0 && st.byName(name) != null) {
			return ApiServer.fail(1, "", "");
		}
		if (name.length() == 0 && login.trim().length() == 0) {
			return ApiServer.fail(102, "", "");
		}
		User u = r.me != null ? r.me : r.device.length() > 0 ? st.byDevice(r.device) : null;
		if (u == null || (name.length() > 0 && u.hasPassword())) {
			u = st.newUser(r.device);
		}
		if (login.trim().length() > 0) {
			u.login = login.trim();
		}
		if (r.body.has("gender")) {
			u.gender = r.bi("gender");
		}
		if (r.bi("birthday") != 0) {
			u.birthday = r.bi("birthday");
		}
		if (r.b("avatar").length() > 0) {
			u.avatar = r.b("avatar");
		}
		if (name.length() > 0) {
			u.binds.put(r.bi("type"), new String[] { name, r.b("password") });
			u.bindType = r.bi("type");
		}
		attach(st, u, r.device);
		return ApiServer.ok(st.state(u));
	}

	static Map<String, Object> login(Store st, Req r) {
		Object[] found = st.byName(r.b("user_name"));
		if (found == null && r.b("token_user_name").length() > 0) {
			found = st.byName(r.b("token_user_name"));
			if (found != null && !((User) found[0]).binds.get(found[1])[1].equalsIgnoreCase(r.b("token_password"))) {
				found = null;
			}
			if (found != null && r.bi("change") == 1) {
				// the account moves to the new name (e.g. a new QQ openid)
				((User) found[0]).binds.put((Integer) found[1], new String[] { r.b("user_name"), r.b("password") });
			}
		}
		if (found == null) {
			return ApiServer.fail(111, "", "");
		}
		User u = (User) found[0];
		if (!u.binds.get(found[1])[1].equalsIgnoreCase(r.b("password"))) {
			return ApiServer.fail(111, "", "");
		}
		u.bindType = (Integer) found[1];
		attach(st, u, r.device);
		return ApiServer.ok(st.state(u));
	}

	// ---- the caller's own account ----

	static Map<String, Object> account(Store st, Req r, User me) {
		String p = r.path;
		if (p.equals("member/change_password")) {
			for (String[] bind : me.binds.values()) {
				if (bind[0].equals(r.b("user_name")) && bind[1].equalsIgnoreCase(r.b("old_password"))) {
					bind[1] = r.b("password");
					return ApiServer.ok();
				}
			}
			return ApiServer.obj("err", 1);
		} else if (p.equals("member/change_birthday")) {
			me.birthday = r.bi("birthday");
		} else if (p.equals("member/change_avatar")) {
			me.avatar = r.b("avatar");
		} else if (p.equals("member/change_gender")) {
			me.gender = r.qi("gender");
		} else if (p.equals("member/change_articles_visibility")) {
			me.visibility = r.qi("articles_visibility");
		} else if (p.equals("member/change_receive_switch")) {
			me.strangerSwitch = r.qi("switch");
		} else if (p.equals("member/change_push_type")) {
			me.pushType = r.qi("push_type");
		} else if (p.equals("member/set_stranger_conversation_limit")) {
			me.strangerLimit = r.qi("limit");
		} else if (p.equals("member/unlock_type")) {
			me.unlocked.add(r.q("type"));
		} else if (p.equals("member/shared")) {
			me.hasShared = 1;
		} else if (p.equals("member/bind")) {
			if (st.byName(r.b("user_name")) != null || r.b("user_name").length() == 0) {
				return ApiServer.obj("err", 1);
			}
			me.binds.put(r.qi("type"), new String[] { r.b("user_name"), r.b("password") });
			me.bindType = r.qi("type");
		} else if (p.equals("member/change_bind")) {
			String[] old = me.binds.get(r.bi("type"));
			if (old == null || !old[0].equals(r.b("old_user_name")) || !old[1].equalsIgnoreCase(r.b("old_password"))) {
				return ApiServer.fail(111, "原帐号验证失败", "The old account does not match");
			}
			if (st.byName(r.b("new_user_name")) != null) {
				return ApiServer.obj("err", 1);
			}
			me.binds.put(r.bi("type"), new String[] { r.b("new_user_name"), r.b("new_password") });
		} else if (p.equals("member/ravel_bind")) {
			me.binds.remove(r.qi("bind_type"));
		} else if (p.equals("member/cancel_bind")) {
			me.binds.clear();
		} else if (p.equals("member/reborn")) {
			// a new anonymous identity for this device
			User u = st.newUser(r.device);
			u.gender = me.gender;
			return ApiServer.ok(st.state(u));
		} else if (p.equals("member/check_in")) {
			me.lat = r.qd("latitude");
			me.lng = r.qd("longitude");
			me.province = Store.unb64(r.q("province"));
			me.city = Store.unb64(r.q("city"));
			me.lastLogin = Store.now();
			me.checkIns.add(Store.day(Store.now()));
		} else if (p.equals("member/get_permission")) {
			return permission(st, r, me);
		} else if (p.equals("member/get_my_information")) {
			Map<String, Object> m = st.card(me, me);
			m.put("revert_count", st.commentsOf(0, me.uid).size());
			m.put("confide_count", st.secretsOf(me.uid).size());
			m.put("friend_count", me.friends.size());
			return ApiServer.ok("member_profile", m);
		} else if (p.equals("member/get_level_detail")) {
			int score = st.scoreOf(me);
			List<String> privilege = new ArrayList<String>();
			privilege.add("发布秘密和评论");
			if (st.levelOf(me) >= 2) {
				privilege.add("和陌生人私聊");
			}
			if (st.levelOf(me) >= 3) {
				privilege.add("漂流瓶附带图片");
			}
			return ApiServer.ok("level", st.levelOf(me), "score", score, "level_up_left", 50 - score % 50,
					"level_percent", String.valueOf((score % 50) / 50f), "privilege", privilege);
		} else if (p.startsWith("attention/api/")) {
			User u = st.users.get(r.qi("uid"));
			if (u == null || u == me) {
				return ApiServer.fail(1, "", "");
			}
			if (p.endsWith("add_follow")) {
				me.following.add(u.uid);
			} else {
				me.following.remove(u.uid);
			}
		} else if (p.startsWith("report/api/")) {
			st.record("report " + r.q("type") + " " + r.n(2) + " by " + me.uid);
		} else if (p.equals("comment/set_push_token")) {
			if (r.query.containsKey("um_token")) {
				me.umToken = r.q("um_token");
			}
			if (r.query.containsKey("xt_token")) {
				me.xtToken = r.q("xt_token");
			}
		} else if (p.equals("comment/clean_push_token")) {
			me.umToken = "";
			me.xtToken = "";
		} else if (p.equals("feedback/add")) {
			String text = Store.unb64(r.b("content"));
			if (text.trim().length() == 0) {
				return ApiServer.fail(401, "", "");
			}
			st.record("feedback from " + me.uid + " (" + r.b("Contact_Information") + "): " + text);
		} else if (p.equals("sitelog/api/received")) {
			me.receivedLogs.add(r.qi("id"));
		} else {
			return null;
		}
		return ApiServer.ok();
	}

	/** type 1: may I throw a bottle; type 0: may I talk privately to the author of article_id. */
	static Map<String, Object> permission(Store st, Req r, User me) {
		if (r.qi("type") == 1) {
			int today = 0;
			for (Bottle b : st.bottles.values()) {
				today += b.uid == me.uid && Store.day(b.createdAt).equals(Store.day(Store.now())) ? 1 : 0;
			}
			if (me.driftSwitch == 0 || today >= THROWS_A_DAY) {
				return ApiServer.fail(503, "今天扔的瓶子已经够多了", "No more bottles today");
			}
			return ApiServer.ok();
		}
		Secret s = st.secrets.get(r.qi("article_id"));
		User a = s == null ? null : st.users.get(s.uid);
		if (a != null && a != me && (a.strangerSwitch == 0 || a.blacklist.contains(me.uid))) {
			return ApiServer.fail(403, "对方不接收陌生人的私信", "This user takes no messages from strangers");
		}
		if (me.strangerLimit <= 0) {
			return ApiServer.fail(503, "今天的私聊次数已用完", "No more conversations today");
		}
		return ApiServer.ok();
	}

	// ---- friends and blacklist (the friend calls answer in "error") ----

	static Map<String, Object> friends(Store st, Req r, User me) {
		String p = r.path;
		if (p.equals("friend/list") || p.equals("blacklist/list")) {
			List<Object> l = new ArrayList<Object>();
			for (Integer id : p.startsWith("friend") ? me.friends : me.blacklist) {
				User u = st.users.get(id);
				Map<String, Object> m = st.card(u, me);
				String remark = me.remarks.get(id);
				m.put("type", u.isAdmin);
				m.put("f_original_login", u.login);
				m.put("name", remark == null ? u.login : remark);
				l.add(m);
			}
			return ApiServer.ok("lists", l);
		}
		User u = st.users.get(p.startsWith("friend/") ? r.qi("fid") : r.qi("uid"));
		if (u == null || u == me) {
			return ApiServer.obj("error", 1, "err", 1);
		}
		if (p.equals("friend/add")) {
			if (me.friends.contains(u.uid)) {
				return ApiServer.obj("error", 405, "err", 405);
			}
			request(st, me, u, "");
		} else if (p.equals("friend/confirm")) {
			if (!me.requests.remove(u.uid)) {
				return ApiServer.fail(1, "没有这个好友请求", "No such friend request");
			}
			me.friends.add(u.uid);
			u.friends.add(me.uid);
		} else if (p.equals("friend/delete")) {
			me.friends.remove(u.uid);
			u.friends.remove(me.uid);
		} else if (p.equals("friend/rename")) {
			if (!me.friends.contains(u.uid)) {
				return ApiServer.obj("error", 1, "err", 1);
			}
			me.remarks.put(u.uid, Store.unb64(r.q("name")));
		} else if (p.equals("blacklist/add")) {
			me.blacklist.add(u.uid);
		} else if (p.equals("blacklist/remove")) {
			me.blacklist.remove(u.uid);
		} else {
			return null;
		}
		return ApiServer.obj("err", 0, "error", 0, "alert", "", "alert_en", "");
	}

	/** A friend request (or both are friends when the other asked first). */
	static void request(Store st, User me, User u, String text) {
		if (me.requests.remove(u.uid)) {
			me.friends.add(u.uid);
			u.friends.add(me.uid);
		} else if (!u.friends.contains(me.uid)) {
			u.requests.add(me.uid);
			st.newMsg(me.uid, u.uid, "friend_request", text);
			ApiServer.Im im = ApiServer.im;
			if (im != null) {
				im.contact(me.uid, u.uid, new Gson().toJson(ApiServer.obj("uid", me.uid, "login", me.login, "content", text)));
			}
		}
	}

	// ---- messages ----

	static Map<String, Object> messages(Store st, Req r, User me, ApiServer server) {
		String p = r.path;
		if (p.equals("message/api/get_rongclound_token")) {
			// the RongIM stand-in takes the token as the user's id
			return ApiServer.ok("token", String.valueOf(me.uid));
		} else if (p.equals("message/api/send_hello")) {
			User u = st.users.get(r.bi("fid"));
			if (u == null || u == me) {
				return ApiServer.fail(1, "该用户不存在", "No such user");
			}
			if (u.blacklist.contains(me.uid) || u.strangerSwitch == 0) {
				return ApiServer.fail(403, "对方不接收陌生人的消息", "This user takes no messages from strangers");
			}
			if (me.sayHelloLimit <= 0) {
				return ApiServer.fail(503, "今天打招呼的次数已用完", "No more greetings today");
			}
			me.sayHelloLimit--;
			request(st, me, u, r.b("message"));
			return ApiServer.ok();
		} else if (p.equals("message/accept")) {
			List<Object> l = new ArrayList<Object>();
			for (Msg m : st.messages) {
				if (m.to == me.uid) {
					User from = st.users.get(m.from);
					l.add(ApiServer.obj("id", m.id, "type", m.type, "uid", m.from, "login", from.login,
							"avatar", from.avatar, "content", m.text, "created_at", m.time));
				}
			}
			return ApiServer.ok("list", l);
		} else if (p.equals("chat/api/send")) {
			String text = Store.unb64(r.b("content"));
			st.newMsg(me.uid, r.bi("accept_id"), "chat", text);
			server.chatLine(me.login + ": " + text);
			return ApiServer.ok();
		}
		return null;
	}

	// ---- drift bottles ----

	static Map<String, Object> bottles(Store st, Req r, User me) {
		String p = r.path;
		String today = Store.day(Store.now());
		int fishedToday = 0;
		for (Integer time : me.fished.values()) {
			fishedToday += Store.day(time).equals(today) ? 1 : 0;
		}
		if (p.equals("drift_bottle/publish")) {
			if (r.b("content").length() == 0 && r.b("sound").length() == 0 && r.b("image").length() == 0) {
				return ApiServer.fail(401, "瓶子里什么也没有", "The bottle is empty");
			}
			Bottle b = st.newBottle(me.uid);
			b.content = r.b("content");
			b.image = r.b("image");
			b.sound = r.b("sound");
			b.duration = r.bi("duration");
			b.lat = r.bd("latitude");
			b.lng = r.bd("longitude");
			b.province = r.b("province");
			b.city = r.b("city");
			return ApiServer.ok("id", b.id);
		} else if (p.equals("drift_bottle/get_drift_bottle_count")) {
			return ApiServer.ok("residual", Math.max(0, BOTTLES_A_DAY - fishedToday));
		} else if (p.equals("drift_bottle/set_drift_bottle_type")) {
			me.driftType = r.qi("type");
			me.driftSwitch = me.driftType == 0 ? 0 : 1;
			return ApiServer.ok();
		} else if (p.equals("drift_bottle/drag_for_drift_bottle")) {
			if (fishedToday >= BOTTLES_A_DAY) {
				return ApiServer.fail(503, "今天的机会用完了", "No more tries today");
			}
			for (Bottle b : st.bottles.values()) {
				User u = st.users.get(b.uid);
				boolean sameSex = u.gender == me.gender;
				if (b.fishedBy == 0 && b.uid != me.uid && !u.blacklist.contains(me.uid)
						&& (me.driftType == 3 || me.driftType == 0 || (me.driftType == 2) == sameSex)) {
					b.fishedBy = me.uid;
					me.fished.put(b.id, Store.now());
					Map<String, Object> m = ApiServer.ok();
					m.putAll(bottle(b, u));
					return m;
				}
			}
			return ApiServer.fail(1, "什么也没捞到，再试试吧", "Nothing this time, try again");
		}
		Bottle b = st.bottles.get(r.qi("id"));
		if (b == null || (b.fishedBy != me.uid && b.uid != me.uid)) {
			return ApiServer.fail(1, "瓶子不存在", "No such bottle");
		}
		if (p.equals("drift_bottle/open_drift_bottle")) {
			b.opened = 1;
			Map<String, Object> m = ApiServer.ok();
			m.putAll(bottle(b, st.users.get(b.uid)));
			return m;
		} else if (p.equals("drift_bottle/reply_drift_bottle")) {
			b.replies.add(Store.unb64(r.q("content")));
			st.newMsg(me.uid, b.uid, "bottle_reply", Store.unb64(r.q("content")));
			return ApiServer.ok();
		}
		return null;
	}

	static Map<String, Object> bottle(Bottle b, User u) {
		return ApiServer.obj("id", b.id, "user_id", u.uid, "login", u.login, "avatar", u.avatar, "gender", u.gender,
				"birthday", u.birthday, "province", b.province, "city", b.city, "content", b.content,
				"image", b.image, "sound", b.sound, "duration", b.duration, "created_at", b.createdAt);
	}

	// ---- people lists ----

	static Map<String, Object> nearUsers(Store st, Req r) {
		final double lat = r.qd("latitude"), lng = r.qd("longitude");
		String filter = r.q("filter");
		List<User> l = new ArrayList<User>();
		for (User u : st.users.values()) {
			if (u != r.me && Store.km(lat, lng, u.lat, u.lng) >= 0
					&& (filter.length() == 0 || u.gender == (filter.equals("male") ? 1 : 2))) {
				l.add(u);
			}
		}
		Collections.sort(l, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return Double.compare(Store.km(lat, lng, a.lat, a.lng), Store.km(lat, lng, b.lat, b.lng));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (User u : l) {
			Map<String, Object> m = st.card(u, r.me);
			m.put("distance", (float) Store.km(lat, lng, u.lat, u.lng));
			out.add(m);
		}
		return ApiServer.ok("list", Secrets.page(out, r.n(4), 20));
	}

	static Map<String, Object> hotUsers(Store st, Req r) {
		final int since = Store.now() - (r.q("type").equals("week") ? 7 : 1) * 24 * 3600;
		final Store store = st;
		List<User> l = new ArrayList<User>();
		for (User u : st.users.values()) {
			if (st.thanksOf(u.uid, since) > 0) {
				l.add(u);
			}
		}
		Collections.sort(l, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return store.thanksOf(b.uid, since) - store.thanksOf(a.uid, since);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < l.size(); i++) {
			User u = l.get(i);
			int votes = 0;
			for (Comment c : st.commentsOf(0, u.uid)) {
				votes += Store.count(c.votes, 1);
			}
			out.add(ApiServer.obj("user_id", u.uid, "login", u.login, "avatar", u.avatar, "gender", u.gender,
					"birthday", u.birthday, "pos", votes, "thanks", st.thanksOf(u.uid, since)));
		}
		List<Object> page = Secrets.page(out, r.qi("page"), 30);
		return ApiServer.ok("list", page, "has_next_page", out.size() > Math.max(1, r.qi("page")) * 30 ? 1 : 0);
	}

	static Map<String, Object> doctor(Store st, User u, User viewer) {
		int helped = 0, votes = 0;
		for (Secret s : st.secrets.values()) {
			if (s.help == 1 && s.deleted == 0 && st.commentsOf(s.id, u.uid).size() > 0) {
				helped++;
			}
		}
		for (Comment c : st.commentsOf(0, u.uid)) {
			votes += Store.count(c.votes, 1);
		}
		Map<String, Object> m = st.card(u, viewer);
		m.put("name", u.login);
		m.put("desc", u.desc);
		m.put("comment_vote_count", votes);
		m.put("qualification", u.qualification);
		m.put("helpd", helped);
		return m;
	}
}
