// A small working replacement of the app's server, which cannot be had: a user's home page and
// the guide lists of the Me page and of other users' homes.
package crafterserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** m=Mob_User (home by session or id) and m=Mob_User&a=course|collect|draft. */
class UserApi {

	private final Store store;

	UserApi(Store store) {
		this.store = store;
	}

	void register(CrafterServer server) {
		server.route("Mob_User", null, this::home);
		server.route("Mob_User", "course", this::published);
		server.route("Mob_User", "collect", this::collected);
		server.route("Mob_User", "draft", this::drafts);
	}

	/** The user named by {@code id}, else the session's user; null when neither. */
	private Store.User target(Request req) {
		String id = req.text("id");
		return id.isEmpty() ? store.user(req.session) : store.users.get(id);
	}

	private static Object noTarget(Request req) {
		return req.text("id").isEmpty() ? Replies.notLoggedIn() : Replies.fail("用户不存在");
	}

	/**
	 * GET [id]: UserHome {status, msg, uid, uname, face_pic, des, course, collect, draft, follow,
	 * fans, msg_count, relation, _id}; without id the session's user (the Me page).
	 */
	private Object home(Request req) {
		Store.User u = target(req);
		if (u == null) {
			return noTarget(req);
		}
		Store.User viewer = store.user(req.session);
		JSONObject o = Replies.ok("");
		o.put("uid", u.uid);
		o.put("uname", u.nickname);
		o.put("face_pic", Replies.str(u.facePic));
		o.put("des", u.des);
		o.put("course", String.valueOf(store.guidesOf(u.uid, true).size()));
		o.put("collect", String.valueOf(collectedGuides(u).size()));
		o.put("draft", String.valueOf(store.guidesOf(u.uid, false).size()));
		o.put("follow", String.valueOf(u.following.size()));
		o.put("fans", String.valueOf(u.fans.size()));
		o.put("msg_count", String.valueOf(u == viewer ? u.unreadNotices : 0)); // my unread notices (NoticeApi)
		o.put("relation", viewer != null && viewer.following.contains(u.uid) ? "follow" : "");
		Store.Dialogue dialogue = viewer == null ? null : store.dialogue(viewer.uid, u.uid, false);
		o.put("_id", dialogue == null ? "" : dialogue.id); // the viewer's conversation with this user
		return o;
	}

	/** GET [id] [page]: UserCollects of the user's published guides, newest first. */
	private Object published(Request req) {
		Store.User u = target(req);
		if (u == null) {
			return noTarget(req);
		}
		return Replies.guidePage(store, store.guidesOf(u.uid, true), req.page());
	}

	/** GET [id] [page]: UserCollects of the guides the user collected, last collected first. */
	private Object collected(Request req) {
		Store.User u = target(req);
		if (u == null) {
			return noTarget(req);
		}
		return Replies.guidePage(store, collectedGuides(u), req.page());
	}

	/** GET [page]: UserCollects of the session user's drafts, last edited first. */
	private Object drafts(Request req) {
		Store.User u = store.user(req.session);
		if (u == null) {
			return Replies.notLoggedIn();
		}
		return Replies.guidePage(store, store.guidesOf(u.uid, false), req.page());
	}

	private List<Store.Guide> collectedGuides(Store.User u) {
		List<Store.Guide> list = new ArrayList<Store.Guide>();
		for (String id : u.collects) {
			Store.Guide g = store.guides.get(id);
			if (g != null && g.published) {
				list.add(0, g);
			}
		}
		return list;
	}
}
