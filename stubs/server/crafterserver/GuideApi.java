// A small working replacement of the app's server, which cannot be had: reading a guide and
// what a reader does with it (laud, collect, follow the author, comments and replies).
package crafterserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** m=Mob_course (content by id) and m=Mob_course&a=laud|collect|CancelCollect|add_guan|comment_list|add_comment. */
class GuideApi {

	private final Store store;

	GuideApi(Store store) {
		this.store = store;
	}

	void register(CrafterServer server) {
		server.route("Mob_course", null, this::content);
		server.route("Mob_course", "laud", this::laud);
		server.route("Mob_course", "collect", this::collect);
		server.route("Mob_course", "CancelCollect", this::cancelCollect);
		server.route("Mob_course", "add_guan", this::follow);
		server.route("Mob_course", "comment_list", this::comments);
		server.route("Mob_course", "add_comment", this::addComment);
	}

	/** The guide named by {@code field} that the viewer may read (published, or the viewer's own), else null. */
	private Store.Guide readable(Request req, String field, Store.User viewer) {
		Store.Guide g = store.guides.get(req.text(field));
		if (g == null || (!g.published && (viewer == null || !viewer.uid.equals(g.authorUid)))) {
			return null;
		}
		return g;
	}

	/** GET id: GuideContent (see Replies.guideContent); a published guide's view count goes up by one. */
	private Object content(Request req) {
		Store.User viewer = store.user(req.session);
		Store.Guide g = readable(req, "id", viewer);
		if (g == null) {
			return Replies.fail("教程不存在");
		}
		if (g.published) {
			g.views++;
		}
		return Replies.guideContent(store, g, viewer);
	}

	/** POST hand_id, act? ("-1" takes the laud back): CommonResp. */
	private Object laud(Request req) {
		Store.User u = store.user(req.session);
		if (u == null) {
			return Replies.notLoggedIn();
		}
		Store.Guide g = readable(req, "hand_id", u);
		if (g == null) {
			return Replies.fail("教程不存在");
		}
		if ("-1".equals(req.text("act"))) {
			g.lauds.remove(u.uid);
			return Replies.ok("已取消赞");
		}
		if (!g.lauds.add(u.uid)) {
			return Replies.ok("已经赞过了");
		}
		store.addEvent("laud", u.uid, g.authorUid, g.handId, null);
		return Replies.ok("赞成功");
	}

	/** POST hand_id: collects the guide; CommonResp. */
	private Object collect(Request req) {
		Store.User u = store.user(req.session);
		if (u == null) {
			return Replies.notLoggedIn();
		}
		Store.Guide g = readable(req, "hand_id", u);
		if (g == null) {
			return Replies.fail("教程不存在");
		}
		if (!g.collectors.add(u.uid)) {
			return Replies.ok("已经收藏过了");
		}
		u.collects.add(g.handId);
		store.addEvent("collect", u.uid, g.authorUid, g.handId, null);
		return Replies.ok("收藏成功");
	}

	/** POST id (guide ids joined with "_"): takes those collects back; CommonResp. */
	private Object cancelCollect(Request req) {
		Store.User u = store.user(req.session);
		if (u == null) {
			return Replies.notLoggedIn();
		}
		int n = 0;
		for (String id : req.text("id").split("_")) {
			Store.Guide g = store.guides.get(id);
			if (g != null && u.collects.remove(id)) {
				g.collectors.remove(u.uid);
				n++;
			}
		}
		return n > 0 ? Replies.ok("取消收藏成功") : Replies.fail("没有这些收藏");
	}

	/** POST user_id, act ("1" follow, "-1" unfollow): CommonResp. */
	private Object follow(Request req) {
		Store.User u = store.user(req.session);
		if (u == null) {
			return Replies.notLoggedIn();
		}
		Store.User other = store.users.get(req.text("user_id"));
		if (other == null) {
			return Replies.fail("用户不存在");
		}
		if (other == u) {
			return Replies.fail("不能关注自己");
		}
		String act = req.text("act");
		if ("1".equals(act)) {
			u.following.add(other.uid);
			if (other.fans.add(u.uid)) {
				store.addEvent("follow", u.uid, other.uid, null, null);
			}
			return Replies.ok("关注成功");
		}
		if ("-1".equals(act)) {
			u.following.remove(other.uid);
			other.fans.remove(u.uid);
			return Replies.ok("已取消关注");
		}
		return Replies.fail("参数错误");
	}

	/**
	 * GET id, page?: Comments {status, msg, count (top-level comments), comment_list:[{_id,
	 * user_id, user_name, face_pic, comment, add_time, son:[{user_id, user_name, face_pic,
	 * comment, add_time}]}]}, newest comment first, replies oldest first. comment_list is sent
	 * on a refusal too (the app reads it before the status).
	 */
	private Object comments(Request req) {
		Store.Guide g = readable(req, "id", store.user(req.session));
		if (g == null) {
			return Replies.fail("教程不存在").fluentPut("count", 0).fluentPut("comment_list", new JSONArray());
		}
		List<Store.Comment> newestFirst = new ArrayList<Store.Comment>(g.comments);
		Collections.reverse(newestFirst);
		JSONArray list = new JSONArray();
		for (Store.Comment c : Replies.page(newestFirst, req.page())) {
			JSONObject o = comment(c);
			o.put("_id", c.id);
			JSONArray son = new JSONArray();
			for (Store.Comment s : c.son) {
				son.add(comment(s));
			}
			o.put("son", son);
			list.add(o);
		}
		return Replies.ok("").fluentPut("count", g.comments.size()).fluentPut("comment_list", list);
	}

	private JSONObject comment(Store.Comment c) {
		Store.User u = store.users.get(c.uid);
		return new JSONObject().fluentPut("user_id", u.uid).fluentPut("user_name", u.nickname)
				.fluentPut("face_pic", Replies.str(u.facePic)).fluentPut("comment", c.text)
				.fluentPut("add_time", Store.time(c.time));
	}

	/** POST hand_id, comment, comment_id? (a top-level comment's _id to reply to it): CommonResp. */
	private Object addComment(Request req) {
		Store.User u = store.user(req.session);
		if (u == null) {
			return Replies.notLoggedIn();
		}
		Store.Guide g = readable(req, "hand_id", u);
		if (g == null) {
			return Replies.fail("教程不存在");
		}
		String text = req.text("comment");
		if (text.isEmpty()) {
			return Replies.fail("评论内容不能为空");
		}
		String parentId = req.text("comment_id");
		if (parentId.isEmpty()) {
			g.comments.add(store.newComment(u.uid, text));
			store.addEvent("comment", u.uid, g.authorUid, g.handId, text);
			return Replies.ok("评论成功");
		}
		for (Store.Comment c : g.comments) {
			if (c.id.equals(parentId)) {
				c.son.add(store.newComment(u.uid, text));
				store.addEvent("comment", u.uid, c.uid, g.handId, text);
				return Replies.ok("回复成功");
			}
		}
		return Replies.fail("评论不存在");
	}
}
