// A small working replacement of the app's server, which cannot be had: the notices of the
// logged-in user (built from Store.events) and private conversations between two users.
package crafterserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** m=Mob_User&a=notice|dialogue|setmsg. */
class NoticeApi {

	private final Store store;

	NoticeApi(Store store) {
		this.store = store;
	}

	void register(CrafterServer server) {
		server.route("Mob_User", "notice", this::notices);
		server.route("Mob_User", "dialogue", this::dialogue);
		server.route("Mob_User", "setmsg", this::send);
	}

	/**
	 * GET [page]: Notifications {status, msg, count, list:[{_id, uid, uname, face_pic, message,
	 * time, type, visible, zhutiid}]}, newest first. type is laud, collect, comment (on my guide),
	 * reply (to my comment on someone else's guide), follow or note (a private message; _id is the
	 * conversation). Reading the list marks every notice read.
	 */
	private Object notices(Request req) {
		Store.User me = store.user(req.session);
		if (me == null) {
			return Replies.notLoggedIn();
		}
		List<Integer> mine = new ArrayList<Integer>();
		for (int i = store.events.size() - 1; i >= 0; i--) {
			Store.Event e = store.events.get(i);
			if (store.isNotice(e) && e.toUid.equals(me.uid)) {
				mine.add(i);
			}
		}
		me.unreadNotices = 0;
		JSONArray list = new JSONArray();
		for (int i : Replies.page(mine, req.page())) {
			list.add(notice(i, store.events.get(i)));
		}
		return Replies.ok("").fluentPut("count", mine.size()).fluentPut("list", list);
	}

	private JSONObject notice(int index, Store.Event e) {
		Store.User from = store.users.get(e.fromUid);
		Store.Guide g = e.handId == null ? null : store.guides.get(e.handId);
		String name = "<color>" + from.nickname + "</color>";
		String guide = g == null ? "" : "<color>" + g.subject + "</color>";
		String type = e.type;
		String id = String.valueOf(index);
		String message;
		if ("laud".equals(type)) {
			message = name + " 赞了你的教程 " + guide;
		} else if ("collect".equals(type)) {
			message = name + " 收藏了你的教程 " + guide;
		} else if ("comment".equals(type) && g != null && !e.toUid.equals(g.authorUid)) {
			type = "reply";
			message = name + " 回复了你在 " + guide + " 的评论：" + e.text;
		} else if ("comment".equals(type)) {
			message = name + " 评论了你的教程 " + guide + "：" + e.text;
		} else if ("follow".equals(type)) {
			message = name + " 关注了你";
		} else {
			type = "note";
			id = store.dialogue(e.fromUid, e.toUid, false).id;
			message = name + " 给你发了私信：" + e.text;
		}
		JSONObject o = new JSONObject();
		o.put("_id", id);
		o.put("uid", from.uid);
		o.put("uname", from.nickname);
		o.put("face_pic", Replies.str(from.facePic));
		o.put("message", message);
		o.put("time", Store.time(e.time));
		o.put("type", type);
		o.put("visible", true);
		o.put("zhutiid", g == null ? "" : g.handId);
		return o;
	}

	/**
	 * GET _id: DialogInfo {status, msg, list:[{is_master ("1" = sent by me), uid (the sender),
	 * face_pic, time, message}]} of one of my conversations, newest first.
	 */
	private Object dialogue(Request req) {
		Store.User me = store.user(req.session);
		if (me == null) {
			return Replies.notLoggedIn();
		}
		Store.Dialogue d = store.dialogues.get(req.text("_id"));
		if (d == null || !(me.uid.equals(d.uidA) || me.uid.equals(d.uidB))) {
			return Replies.fail("对话不存在");
		}
		JSONArray list = new JSONArray();
		for (int i = d.messages.size() - 1; i >= 0; i--) {
			Store.Event m = d.messages.get(i);
			Store.User from = store.users.get(m.fromUid);
			list.add(new JSONObject().fluentPut("is_master", me.uid.equals(m.fromUid) ? "1" : "0")
					.fluentPut("uid", from.uid).fluentPut("face_pic", Replies.str(from.facePic))
					.fluentPut("time", Store.time(m.time)).fluentPut("message", m.text));
		}
		return Replies.ok("").fluentPut("list", list);
	}

	/** POST message, uid: sends a private message to user uid; CommonResp with the conversation's {@code _id}. */
	private Object send(Request req) {
		Store.User me = store.user(req.session);
		if (me == null) {
			return Replies.notLoggedIn();
		}
		String text = req.text("message");
		if (text.isEmpty()) {
			return Replies.fail("私信内容不能为空");
		}
		Store.User to = store.users.get(req.text("uid"));
		if (to == null) {
			return Replies.fail("用户不存在");
		}
		if (to == me) {
			return Replies.fail("不能给自己发私信");
		}
		Store.Dialogue d = store.dialogue(me.uid, to.uid, true);
		d.messages.add(store.addEvent("message", me.uid, to.uid, null, text));
		return Replies.ok("发送成功").fluentPut("_id", d.id);
	}
}
