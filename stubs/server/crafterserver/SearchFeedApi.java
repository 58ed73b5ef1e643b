// A small working replacement of the app's server, which cannot be had: the guide and user
// searches, and the activity feed built from what users did (Store.events).
package crafterserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** m=Mob_course&a=search, m=Mob_User&a=search|dynamic|friends. */
class SearchFeedApi {

	private final Store store;

	SearchFeedApi(Store store) {
		this.store = store;
	}

	void register(CrafterServer server) {
		server.route("Mob_course", "search", this::searchGuides);
		server.route("Mob_User", "search", this::searchUsers);
		server.route("Mob_User", "dynamic", req -> feed(req, null));
		server.route("Mob_User", "friends", req -> {
			Store.User u = store.user(req.session);
			return u == null ? Replies.notLoggedIn() : feed(req, u);
		});
	}

	private static boolean holds(String text, String keyword) {
		return text != null && text.toLowerCase().contains(keyword.toLowerCase());
	}

	/**
	 * POST keyword, page?: SearchGuidesInfo {status, msg, count, list:[GuideListGuide]}: the
	 * published guides whose title, summary or a step's text holds the keyword, newest first.
	 */
	private Object searchGuides(Request req) {
		String keyword = req.text("keyword");
		if (keyword.isEmpty()) {
			return Replies.fail("请输入搜索内容");
		}
		List<Store.Guide> found = new ArrayList<Store.Guide>();
		for (Store.Guide g : store.publishedGuides()) {
			boolean hit = holds(g.subject, keyword) || holds(g.summary, keyword);
			for (Store.Step s : g.steps) {
				hit = hit || holds(s.content, keyword);
			}
			if (hit) {
				found.add(0, g); // later guides first where the publish times are equal
			}
		}
		found.sort((x, y) -> Long.compare(y.publishedAt, x.publishedAt));
		return Replies.guidePage(store, found, req.page());
	}

	/**
	 * POST keyword, page?: AttentList {status, msg, count, list:[OtherP{uid, uname, face_pic,
	 * relation}]}: the users whose nickname holds the keyword, in sign-up order; relation is
	 * "follow" when the session's user follows that user.
	 */
	private Object searchUsers(Request req) {
		String keyword = req.text("keyword");
		if (keyword.isEmpty()) {
			return Replies.fail("请输入用户名称");
		}
		Store.User viewer = store.user(req.session);
		List<Store.User> found = new ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			if (holds(u.nickname, keyword)) {
				found.add(u);
			}
		}
		JSONArray list = new JSONArray();
		for (Store.User u : Replies.page(found, req.page())) {
			list.add(new JSONObject().fluentPut("uid", u.uid).fluentPut("uname", u.nickname)
					.fluentPut("face_pic", Replies.str(u.facePic))
					.fluentPut("relation", viewer != null && viewer.following.contains(u.uid) ? "follow" : ""));
		}
		return Replies.ok("").fluentPut("count", found.size()).fluentPut("list", list);
	}

	/**
	 * GET page?: ActivityInfo {status, msg, totalPages, list:[ActivityChild]}, newest first: every
	 * user's publish, laud, collect, comment and follow events, or (with {@code viewer}) those of
	 * the users the viewer follows.
	 */
	private Object feed(Request req, Store.User viewer) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = store.events.size() - 1; i >= 0; i--) {
			Store.Event e = store.events.get(i);
			JSONObject row = viewer == null || viewer.following.contains(e.fromUid) ? child(e, i + 1) : null;
			if (row != null) {
				rows.add(row);
			}
		}
		int pages = (rows.size() + Replies.PAGE_SIZE - 1) / Replies.PAGE_SIZE;
		return Replies.ok("").fluentPut("totalPages", pages)
				.fluentPut("list", new JSONArray(new ArrayList<Object>(Replies.page(rows, req.page()))));
	}

	/** {@code <_link>uid|name</_link>}: a name the feed shows in pink and opens that user's home with. */
	private String link(Store.User u) {
		return "<_link>" + u.uid + "|" + u.nickname + "</_link>";
	}

	/**
	 * One feed row, ActivityChild {user_id, user_name, head_pic, timeline, msgtoid, event, type,
	 * follow[] | course[]} ({@code number}: the event's place in the log); null for events the feed
	 * does not show (messages).
	 */
	private JSONObject child(Store.Event e, int number) {
		Store.User actor = store.users.get(e.fromUid);
		Store.User other = e.toUid == null ? null : store.users.get(e.toUid);
		Store.Guide g = e.handId == null ? null : store.guides.get(e.handId);
		String event;
		if ("follow".equals(e.type) && other != null) {
			event = link(actor) + " 关注了 " + link(other);
		} else if (g == null) {
			return null;
		} else if ("publish".equals(e.type)) {
			event = link(actor) + " 发布了教程 <font>" + g.subject + "</font>";
		} else if ("laud".equals(e.type) || "collect".equals(e.type)) {
			Store.User author = store.users.get(g.authorUid);
			event = link(actor) + ("laud".equals(e.type) ? " 赞了 " : " 收藏了 ") + link(author)
					+ " 的教程 <font>" + g.subject + "</font>";
		} else if ("comment".equals(e.type)) {
			event = link(actor) + " 评论了教程 <font>" + g.subject + "</font>: " + e.text;
		} else {
			return null;
		}
		JSONObject o = new JSONObject();
		o.put("user_id", actor.uid);
		o.put("user_name", actor.nickname);
		o.put("head_pic", Replies.str(actor.facePic));
		o.put("timeline", Store.time(e.time));
		o.put("msgtoid", String.valueOf(number));
		o.put("event", event);
		if (g == null) {
			o.put("type", "follow");
			o.put("follow", new JSONArray().fluentAdd(new JSONObject().fluentPut("user_id", other.uid)
					.fluentPut("user_name", other.nickname).fluentPut("head_pic", Replies.str(other.facePic))
					.fluentPut("course_count", store.guidesOf(other.uid, true).size() + "个教程")));
		} else {
			o.put("type", "course");
			o.put("course", new JSONArray().fluentAdd(new JSONObject().fluentPut("hand_id", g.handId)
					.fluentPut("host_pic", g.hostPic).fluentPut("subject", g.subject)
					.fluentPut("visible", g.published)));
		}
		return o;
	}
}
