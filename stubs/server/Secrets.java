package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.ApiServer.Req;
import server.Store.Comment;
import server.Store.Secret;
import server.Store.Topic;
import server.Store.User;

/**
 * Part of the replacement of the app's API server: secrets (articles) and their feeds, comments,
 * hugs and follows of secrets, and topics.
 */
class Secrets {

	static final int ARTICLES_A_DAY = 20, COMMENT_TURNS = 5, HELP_TAG = 626;

	static List<Object> page(List<?> l, int page, int size) {
		int from = Math.max(0, page - 1) * size;
		return new ArrayList<Object>(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
	}

	static Map<String, Object> route(Store st, Req r) {
		String p = r.path;
		String[] s = r.seg;
		User me = r.me;
		if (p.matches("article/(late|hot|day|week|month|help|mypost|mycomment|helped)/20/page/\\d+(/(male|female))?")
				|| p.matches("article/(user_all_article/\\d+|user_article/\\d+/page/\\d+|doctor_helped/\\d+/20/page/\\d+)")
				|| p.matches("article/tag/\\d+/20/page/\\d+") || p.matches("comment/my_commented/\\d+")
				|| p.matches("lbs/(near|api/get_hot_near)/page/\\d+(/(male|female))?")) {
			return feed(st, r);
		} else if (p.equals("article/get_tag_lists") || p.startsWith("label/api/feed_list")) {
			User u = p.equals("article/get_tag_lists") ? me : st.users.get(r.qi("uid"));
			List<Object> all = new ArrayList<Object>(), mine = new ArrayList<Object>(), focus = new ArrayList<Object>();
			List<Topic> ranked = new ArrayList<Topic>(st.topics.values());
			for (Topic t : st.topics.values()) {
				all.add(st.tag(t, me));
				if (u != null && t.followers.contains(u.uid)) {
					mine.add(st.tag(t, me));
				}
			}
			final Store store = st;
			Collections.sort(ranked, new Comparator<Topic>() {
				@Override
				public int compare(Topic a, Topic b) {
					return (Integer) store.tag(b, null).get("article_count") - (Integer) store.tag(a, null).get("article_count");
				}
			});
			for (Topic t : ranked.subList(0, Math.min(3, ranked.size()))) {
				if ((Integer) st.tag(t, null).get("article_count") > 0) {
					focus.add(st.tag(t, me));
				}
			}
			return ApiServer.ok("data", p.equals("article/get_tag_lists") ? all : mine, "my_data", mine, "focus", focus);
		} else if (p.equals("label/api/search")) {
			String text = Store.unb64(r.b("topic").length() > 0 ? r.b("topic") : r.q("topic")).trim().toLowerCase();
			List<Object> l = new ArrayList<Object>();
			for (Topic t : st.topics.values()) {
				if (text.length() > 0 && (t.name.toLowerCase().contains(text) || t.content.toLowerCase().contains(text))) {
					l.add(st.tag(t, me));
				}
			}
			return ApiServer.ok("data", l);
		} else if (p.matches("comment/new_comment/\\d+/list/\\d+/page/\\d+") || p.matches("comment/api/self_comments/\\d+/\\d+")) {
			return comments(st, r);
		} else if (p.matches("comment/new_comment/\\d+/user/\\d+")) {
			List<Object> l = new ArrayList<Object>();
			for (Comment c : st.commentsOf(r.n(2), r.n(4))) {
				User u = st.users.get(c.uid);
				l.add(ApiServer.obj("comment_id", c.id, "content", c.content, "created_at", c.createdAt, "login", u.login,
						"is_admin", u.isAdmin, "doctor", u.doctor));
			}
			return ApiServer.ok("list", l);
		} else if (p.equals("comment/api/get_partake_comment") || p.matches("comment/user_comment/\\d+/\\d+")) {
			User u = st.users.get(p.startsWith("comment/user_comment") ? r.n(2) : r.qi("uid"));
			if (u == null) {
				return ApiServer.fail(1, "该用户不存在", "No such user");
			}
			List<Object> l = new ArrayList<Object>();
			List<Comment> cs = st.commentsOf(0, u.uid);
			for (int i = cs.size() - 1; i >= 0; i--) {
				if (!cs.get(i).append && visible(st.secrets.get(cs.get(i).aid), me)) {
					l.add(st.answer(cs.get(i)));
				}
			}
			int pg = p.startsWith("comment/user_comment") ? r.n(3) : r.qi("page");
			return ApiServer.ok("partake_comments", page(l, pg, 20), "list", page(l, pg, 20),
					"has_next_page", l.size() > Math.max(1, pg) * 20 ? 1 : 0, "member_profile", st.card(u, me));
		}
		if (!p.startsWith("article/") && !p.startsWith("feed/") && !p.startsWith("attention/article/")
				&& !p.startsWith("comment/") && !p.startsWith("label/")) {
			return null;
		}
		if (me == null) {
			return Members.needLogin();
		}
		if (p.equals("article/publish")) {
			return publish(st, r, me);
		} else if (p.matches("comment/publish/\\d+")) {
			return publishComment(st, r, me);
		} else if (p.equals("comment/api/attention_hot_comment")) {
			List<Comment> cs = new ArrayList<Comment>();
			for (Comment c : st.commentsOf(0, 0)) {
				if (!c.append && me.following.contains(c.uid) && visible(st.secrets.get(c.aid), me)) {
					cs.add(c);
				}
			}
			Collections.sort(cs, new Comparator<Comment>() {
				@Override
				public int compare(Comment a, Comment b) {
					return a.thanks.size() != b.thanks.size() ? b.thanks.size() - a.thanks.size() : b.id - a.id;
				}
			});
			List<Object> l = new ArrayList<Object>();
			for (Comment c : cs) {
				l.add(st.answer(c));
			}
			return ApiServer.ok("list", page(l, r.qi("page"), 30), "has_next_page", l.size() > Math.max(1, r.qi("page")) * 30 ? 1 : 0);
		} else if (p.equals("comment/clear_my_comment") || p.equals("comment/clear_participate")) {
			for (Comment c : st.commentsOf(0, me.uid)) {
				me.hiddenCommented.add(c.aid);
			}
			return ApiServer.ok();
		} else if (p.equals("comment/remove_my_comment") || p.equals("comment/remove_participate")) {
			me.hiddenCommented.add(r.qi("aid"));
			return ApiServer.ok();
		} else if (p.equals("attention/article/remove_all")) {
			for (Secret a : st.secrets.values()) {
				a.followers.remove(me.uid);
			}
			return ApiServer.ok();
		} else if (p.equals("label/api/create")) {
			String name = Store.unb64(r.b("title")).trim();
			if (name.length() == 0) {
				return ApiServer.fail(401, "话题名不能为空", "The topic needs a name");
			}
			for (Topic t : st.topics.values()) {
				if (t.name.equalsIgnoreCase(name)) {
					return ApiServer.fail(1, "话题已存在", "The topic exists already");
				}
			}
			Topic t = st.newTopic(me.uid, name, Store.unb64(r.b("content")).trim(), 0);
			t.followers.add(me.uid);
			return ApiServer.ok("id", t.id);
		}
		if (p.matches("label/api/(feed|cancel_feed)/\\d+")) {
			Topic t = st.topics.get(r.n(3));
			if (t == null) {
				return ApiServer.fail(1, "话题不存在", "No such topic");
			}
			if (s[2].equals("feed")) {
				t.followers.add(me.uid);
			} else {
				t.followers.remove(me.uid);
			}
			return ApiServer.ok();
		}
		if (p.matches("comment/((de)?vote/(up|down)|remove|api/thank|api/cancel_thank)/\\d+|comment/\\d+/report")) {
			return commentAction(st, r, me);
		}
		// the article actions: the id is the last number of the path
		Secret a = st.secrets.get(toId(s));
		if (a == null) {
			return p.matches("(article|feed|attention/article|comment)/.*\\d+") ? ApiServer.fail(1, "秘密不存在", "No such secret") : null;
		}
		if (p.startsWith("article/hug/add/")) {
			a.hugs.add(me.uid);
		} else if (p.startsWith("article/hug/cancel/")) {
			a.hugs.remove(me.uid);
		} else if (p.startsWith("attention/article/add/")) {
			a.followers.add(me.uid);
		} else if (p.startsWith("attention/article/cancel/")) {
			a.followers.remove(me.uid);
		} else if (p.startsWith("article/delete/")) {
			if (a.uid != me.uid) {
				return ApiServer.fail(403, "只能删除自己的秘密", "Only your own secrets can be deleted");
			}
			a.deleted = 1;
		} else if (p.startsWith("article/remove_my_article/")) {
			me.hiddenMine.add(a.id);
		} else if (p.startsWith("feed/")) {
			me.hiddenFeed.add(a.id);
		} else if (p.matches("article/\\d+/report")) {
			st.record("report article " + a.id + " reason " + r.bi("reason") + " by " + me.uid);
		} else if (p.startsWith("article/ignore_zixun/")) {
			a.ignored = 1;
		} else if (p.startsWith("comment/ignore_push/")) {
			me.ignoredPush.add(a.id);
		} else {
			return null;
		}
		return ApiServer.ok();
	}

	static int toId(String[] s) {
		for (int i = s.length - 1; i >= 0; i--) {
			if (s[i].matches("\\d+")) {
				return ApiServer.toInt(s[i]);
			}
		}
		return 0;
	}

	/** Shown to the viewer: not deleted, not hidden or blocked by the viewer, psychologists-only to them and the author. */
	static boolean visible(Secret s, User v) {
		if (s == null || s.deleted == 1) {
			return false;
		}
		if (v == null) {
			return s.onlyDoctor == 0;
		}
		return s.uid == v.uid || ((s.onlyDoctor == 0 || v.doctor == 1) && !v.hiddenFeed.contains(s.id) && !v.blacklist.contains(s.uid));
	}

	// ---- feeds ----

	static Map<String, Object> feed(final Store st, Req r) {
		String[] s = r.seg;
		String kind = s[1].equals("api") ? s[2] : s[1];
		User me = r.me;
		int pg = r.n(s.length - 1);
		if (r.genderFilter() != 0) {
			pg = r.n(s.length - 2);
		}
		int day = 24 * 3600, now = Store.now();
		double lat = me == null ? 0 : me.lat, lng = me == null ? 0 : me.lng;
		boolean byHot = kind.equals("hot") || kind.equals("day") || kind.equals("week") || kind.equals("month")
				|| (kind.equals("tag") && r.q("order").equals("hot"));
		boolean byDistance = false;
		User author = null;
		Topic topic = null;
		Set<Integer> helpers = new LinkedHashSet<Integer>();
		if (kind.equals("user_all_article")) {
			author = st.users.get(r.qi("uid"));
		} else if (kind.equals("user_article") || kind.equals("doctor_helped")) {
			author = st.users.get(r.n(2));
		} else if (kind.equals("tag")) {
			topic = st.topics.get(r.n(2));
		} else if (s[0].equals("lbs")) {
			lat = r.qd("latitude");
			lng = r.qd("longitude");
			byDistance = kind.equals("near");
			byHot = !byDistance;
		}
		List<Secret> list = new ArrayList<Secret>();
		for (Secret a : st.secrets.values()) {
			User w = st.users.get(a.uid);
			boolean in;
			if (!visible(a, me) || (r.genderFilter() != 0 && w.gender != r.genderFilter())) {
				in = false;
			} else if (kind.equals("day") || kind.equals("week") || kind.equals("month")) {
				in = a.postAt >= now - (kind.equals("day") ? 1 : kind.equals("week") ? 7 : 30) * day;
			} else if (kind.equals("help")) {
				in = a.help == 1 && a.ignored == 0;
			} else if (kind.equals("helped") || kind.equals("doctor_helped")) {
				in = false;
				for (Comment c : st.commentsOf(a.id, author == null ? 0 : author.uid)) {
					if (a.help == 1 && st.users.get(c.uid).doctor == 1) {
						in = true;
						helpers.add(c.uid);
					}
				}
			} else if (kind.equals("mypost")) {
				in = me != null && a.uid == me.uid && !me.hiddenMine.contains(a.id);
			} else if (kind.equals("mycomment")) {
				in = me != null && a.followers.contains(me.uid);
			} else if (kind.equals("my_commented")) {
				in = me != null && !me.hiddenCommented.contains(a.id) && st.commentsOf(a.id, me.uid).size() > 0;
			} else if (author != null) {
				in = a.uid == author.uid && (author.visibility == 1 || author == me);
			} else if (kind.equals("tag")) {
				in = topic != null && a.tagId == topic.id;
			} else if (s[0].equals("lbs")) {
				in = Store.km(lat, lng, a.lat, a.lng) >= 0;
			} else {
				in = kind.equals("late") || kind.equals("hot");
			}
			if (in) {
				list.add(a);
			}
		}
		// load-more pages list what page 1 saw: nothing newer than its unique_id
		int unique = r.qi("unique_id");
		if (pg > 1 && unique > 0) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).id > unique) {
					list.remove(i);
				}
			}
		}
		int newest = unique;
		for (Secret a : list) {
			newest = Math.max(newest, a.id);
		}
		final double flat = lat, flng = lng;
		final boolean hot = byHot, near = byDistance;
		Collections.sort(list, new Comparator<Secret>() {
			@Override
			public int compare(Secret a, Secret b) {
				if (near) {
					int c = Double.compare(Store.km(flat, flng, a.lat, a.lng), Store.km(flat, flng, b.lat, b.lng));
					if (c != 0) {
						return c;
					}
				} else if (hot && st.hot(a) != st.hot(b)) {
					return st.hot(b) - st.hot(a);
				}
				return b.id - a.id;
			}
		});
		List<Object> items = new ArrayList<Object>();
		for (Object o : page(list, pg, 20)) {
			items.add(st.article((Secret) o, me, lat, lng));
		}
		Map<String, Object> out = ApiServer.ok("unique_id", String.valueOf(newest), "list", items,
				"has_next_page", list.size() > Math.max(1, pg) * 20 ? 1 : 0);
		if (pg <= 1 && (kind.equals("hot") || kind.equals("late")) && st.events.size() > 0) {
			out.put("tags", st.events);
		}
		if ((kind.equals("hot") || kind.equals("late")) && st.ads.size() > 0) {
			out.put("ad_list", st.ads);
		}
		if (topic != null) {
			out.put("feed_status", me != null && topic.followers.contains(me.uid) ? 1 : 0);
			out.put("tag_info", topic.content);
			out.put("tag_image", topic.image);
		}
		if (kind.equals("helped")) {
			List<Object> users = new ArrayList<Object>();
			for (Integer id : helpers) {
				users.add(ApiServer.obj("uid", id, "avatar", st.users.get(id).avatar));
			}
			out.put("user_list", users);
		}
		return out;
	}

	// ---- one secret and its comments ----

	static Map<String, Object> comments(Store st, Req r) {
		User me = r.me;
		boolean self = r.path.startsWith("comment/api/self_comments/");
		Secret a = st.secrets.get(self ? r.n(3) : r.n(2));
		if (a == null || (a.deleted == 0 && !visible(a, me))) {
			return ApiServer.fail(1, "秘密不存在", "No such secret");
		}
		int pg = self ? r.n(4) : r.n(6);
		Comment focus = st.comments.get(r.qi("comment_id"));
		if (focus != null && focus.parentId != 0) {
			focus = st.comments.get(focus.parentId);
		}
		List<Comment> threads = new ArrayList<Comment>();
		List<Object> appending = new ArrayList<Object>();
		int mine = 0, atMe = 0;
		for (Comment c : st.commentsOf(a.id, 0)) {
			if (c.append) {
				appending.add(ApiServer.obj("content", c.content, "created_at", c.createdAt));
				continue;
			}
			if (me != null && c.uid == me.uid) {
				mine++;
			}
			if (me != null && c.atUid == me.uid) {
				atMe = 1;
			}
			if (c.parentId == 0 && c.uid != a.uid && (focus == null || focus == c)
					&& (!self || (me != null && (c.uid == me.uid || hasReplyBy(st, c, me.uid))))) {
				threads.add(0, c);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Object c : page(threads, pg, 20)) {
			list.add(st.comment((Comment) c, me));
		}
		Map<String, Object> out = ApiServer.ok("list", list, "appending", appending);
		if (pg <= 1 && !self) {
			a.reads++;
			Map<String, Object> art = st.article(a, me, me == null ? 0 : me.lat, me == null ? 0 : me.lng);
			art.put("left_permission", me != null && me.uid == a.uid ? COMMENT_TURNS : Math.max(0, COMMENT_TURNS - mine));
			art.put("is_commented", mine > 0 ? 1 : 0);
			art.put("at_status", atMe);
			out.put("article", art);
		}
		return out;
	}

	static boolean hasReplyBy(Store st, Comment thread, int uid) {
		for (Comment c : st.commentsOf(thread.aid, uid)) {
			if (c.parentId == thread.id) {
				return true;
			}
		}
		return false;
	}

	static Map<String, Object> publish(Store st, Req r, User me) {
		if (Store.unb64(r.b("content")).trim().length() == 0) {
			return ApiServer.fail(401, "", "");
		}
		int today = 0;
		for (Secret a : st.secretsOf(me.uid)) {
			today += Store.day(a.postAt).equals(Store.day(Store.now())) ? 1 : 0;
		}
		if (today >= ARTICLES_A_DAY) {
			return ApiServer.fail(403, "", "");
		}
		Secret a = st.newSecret(me.uid);
		a.content = r.b("content");
		a.title = r.b("title");
		a.tagId = st.topics.containsKey(r.bi("tag_id")) ? r.bi("tag_id") : 0;
		// a post from the help area comes under its tag, 626
		a.help = r.bi("help") == 1 || r.bi("tag_id") == HELP_TAG ? 1 : 0;
		a.onlyDoctor = r.bi("only_professor_visibile");
		a.previousId = st.secrets.containsKey(r.bi("previous_article_id")) ? r.bi("previous_article_id") : 0;
		a.lat = r.bd("latitude");
		a.lng = r.bd("longitude");
		a.province = r.b("province");
		a.city = r.b("city");
		a.district = r.b("district");
		a.address = r.b("address");
		return ApiServer.ok("id", a.id, "login", me.login, "avatar", me.avatar, "gender", me.gender,
				"age", Store.age(me.birthday));
	}

	/**
	 * A comment: with a target it goes into the target's thread; the author's own without one is
	 * appended text; anyone else's joins their thread with the author, or starts it.
	 */
	static Map<String, Object> publishComment(Store st, Req r, User me) {
		Secret a = st.secrets.get(r.n(2));
		if (a == null || !visible(a, me) || st.users.get(a.uid).blacklist.contains(me.uid)) {
			return ApiServer.fail(403, "", "");
		}
		if (Store.unb64(r.b("content")).trim().length() == 0) {
			return ApiServer.fail(401, "", "");
		}
		Comment target = st.comments.get(r.bi("at_comment_id"));
		if (target != null && (target.aid != a.id || target.deleted == 1 || target.append)) {
			target = null;
		}
		Comment thread = null;
		int mine = 0;
		for (Comment c : st.commentsOf(a.id, me.uid)) {
			if (c.parentId == 0 && !c.append) {
				thread = c;
			}
			if (target == null && !c.append) {
				mine++;
			}
		}
		if (Members.LIMIT_COMMENT == 1 && target == null && me.uid != a.uid && mine >= COMMENT_TURNS) {
			return ApiServer.fail(403, "", "");
		}
		Comment c = st.newComment(a.id, me.uid);
		c.content = r.b("content");
		c.province = r.b("province");
		c.city = r.b("city");
		c.atUid = r.bi("at_uid");
		if (target != null) {
			c.parentId = target.parentId != 0 ? target.parentId : target.id;
			c.atUid = c.atUid != 0 ? c.atUid : target.uid;
		} else if (me.uid == a.uid) {
			c.append = true;
		} else if (thread != null) {
			c.parentId = thread.id;
			c.atUid = a.uid;
		}
		Map<String, Object> out = ApiServer.ok();
		out.putAll(st.comment(c, me));
		return out;
	}

	static Map<String, Object> commentAction(Store st, Req r, User me) {
		String p = r.path;
		Comment c = st.comments.get(toId(r.seg));
		if (c == null || c.deleted == 1) {
			return ApiServer.fail(1, "评论不存在", "No such comment");
		}
		if (p.startsWith("comment/vote/")) {
			c.votes.put(me.uid, p.contains("/up/") ? 1 : -1);
		} else if (p.startsWith("comment/devote/")) {
			Integer v = c.votes.get(me.uid);
			if (v != null && v == (p.contains("/up/") ? 1 : -1)) {
				c.votes.remove(me.uid);
			}
		} else if (p.startsWith("comment/api/thank/")) {
			c.thanks.put(me.uid, Store.now());
		} else if (p.startsWith("comment/api/cancel_thank/")) {
			c.thanks.remove(me.uid);
		} else if (p.endsWith("/report")) {
			st.record("report comment " + c.id + " reason " + r.bi("reason") + " by " + me.uid);
		} else {
			if (c.uid != me.uid) {
				return ApiServer.fail(403, "只能删除自己的评论", "Only your own comments can be deleted");
			}
			c.deleted = 1;
			for (Comment reply : st.commentsOf(c.aid, 0)) {
				if (reply.parentId == c.id) {
					reply.deleted = 1;
				}
			}
		}
		return ApiServer.ok("pos", Store.count(c.votes, 1), "neg", Store.count(c.votes, -1), "thank", c.thanks.size());
	}
}
