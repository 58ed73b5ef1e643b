// A small working replacement of the app's server, which cannot be had: the people lists (whom a
// user follows, who follows a user) and the platform friends / recommended crafters list.
package crafterserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** m=Mob_User&a=follow|fans and m=Mob_member&a=adf. Follows themselves are made by GuideApi's add_guan. */
class PeopleApi {

	/** How many recommended crafters a=adf names at most. */
	private static final int RECOMMENDED = 20;

	private final Store store;

	PeopleApi(Store store) {
		this.store = store;
	}

	void register(CrafterServer server) {
		server.route("Mob_User", "follow", this::follows);
		server.route("Mob_User", "fans", this::fans);
		server.route("Mob_member", "adf", this::platformFriends);
	}

	/** GET [id] [page]: AttentList of the users the user follows (the session's user without id), last followed first. */
	private Object follows(Request req) {
		Store.User u = target(req);
		if (u == null) {
			return noTarget(req);
		}
		return personPage(new ArrayList<String>(u.following), store.user(req.session), req.page());
	}

	/** GET [id] [page]: AttentList of the user's fans (the session's user without id), last follower first. */
	private Object fans(Request req) {
		Store.User u = target(req);
		if (u == null) {
			return noTarget(req);
		}
		return personPage(new ArrayList<String>(u.fans), store.user(req.session), req.page());
	}

	/**
	 * GET type (the app's login type: 100 sina, 101 tqq, 102 qq, 103 douban, 104 own account):
	 * PlatFriendList {status, msg, count, list:[OtherP]}. For a platform: the other users who
	 * signed in with that platform. For an own account: recommended crafters, most published
	 * guides first, then most fans. The session's user is never listed.
	 */
	private Object platformFriends(Request req) {
		Store.User me = store.user(req.session);
		if (me == null) {
			return Replies.notLoggedIn();
		}
		String openType = openType(req.text("type"));
		List<Store.User> users = new ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			if (u != me && (openType == null || openType.equals(u.openType))) {
				users.add(u);
			}
		}
		if (openType == null) {
			users.sort((x, y) -> {
				int byGuides = Integer.compare(store.guidesOf(y.uid, true).size(), store.guidesOf(x.uid, true).size());
				return byGuides != 0 ? byGuides : Integer.compare(y.fans.size(), x.fans.size());
			});
			if (users.size() > RECOMMENDED) {
				users = users.subList(0, RECOMMENDED);
			}
		}
		JSONArray list = new JSONArray();
		for (Store.User u : users) {
			list.add(person(u, me));
		}
		return Replies.ok("").fluentPut("count", list.size()).fluentPut("list", list);
	}

	/** The open_type the OAuth login stores for a login type; null for the own account (104) or anything else. */
	private static String openType(String loginType) {
		switch (loginType) {
		case "100":
			return "sina";
		case "101":
			return "tqq";
		case "102":
			return "qq";
		case "103":
			return "douban";
		default:
			return null;
		}
	}

	/** The user named by {@code id}, else the session's user; null when neither. */
	private Store.User target(Request req) {
		String id = req.text("id");
		return id.isEmpty() ? store.user(req.session) : store.users.get(id);
	}

	private static Object noTarget(Request req) {
		return req.text("id").isEmpty() ? Replies.notLoggedIn() : Replies.fail("用户不存在");
	}

	/** AttentList {status, msg, count, list:[OtherP]} for one page of {@code uids}, newest (last added) first. */
	JSONObject personPage(List<String> uids, Store.User viewer, int page) {
		Collections.reverse(uids);
		JSONArray list = new JSONArray();
		for (String uid : Replies.page(uids, page)) {
			list.add(person(store.users.get(uid), viewer));
		}
		return Replies.ok("").fluentPut("count", uids.size()).fluentPut("list", list);
	}

	/** OtherP {uid, uname, face_pic, relation}: relation "follow" when the viewer follows that user. */
	static JSONObject person(Store.User u, Store.User viewer) {
		return new JSONObject().fluentPut("uid", u.uid).fluentPut("uname", u.nickname)
				.fluentPut("face_pic", Replies.str(u.facePic))
				.fluentPut("relation", viewer != null && viewer.following.contains(u.uid) ? "follow" : "");
	}
}
