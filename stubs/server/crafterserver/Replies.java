// A small working replacement of the app's server, which cannot be had: the JSON shapes its
// replies share (status replies, the User bean, guide list items, guide content, paging).
package crafterserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Builders for the reply shapes more than one API area answers with. JSON keys = the app's bean properties. */
final class Replies {

	/** Page size of every paged list (the app takes it from the size of page 1). */
	static final int PAGE_SIZE = 10;

	/** The msg the app reads as "not logged in" (it then opens the login screen). */
	static final String NOT_LOGGED_IN = "未登录";

	private Replies() {
	}

	/** CommonResp {status, msg}. */
	static JSONObject status(boolean ok, String msg) {
		JSONObject o = new JSONObject();
		o.put("status", ok);
		o.put("msg", msg);
		return o;
	}

	static JSONObject ok(String msg) {
		return status(true, msg);
	}

	static JSONObject fail(String msg) {
		return status(false, msg);
	}

	static JSONObject notLoggedIn() {
		return fail(NOT_LOGGED_IN);
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** The User bean: {status, msg, uid, username, face_pic, new_count}. */
	static JSONObject user(Store.User u, String msg) {
		JSONObject o = ok(msg);
		o.put("uid", u.uid);
		o.put("username", u.nickname);
		o.put("face_pic", str(u.facePic));
		o.put("new_count", String.valueOf(u.unreadNotices)); // unread notices (NoticeApi)
		return o;
	}

	/** GuideListGuide {hand_id, host_pic, subject, user_name, view, collect, comment}. */
	static JSONObject guideItem(Store store, Store.Guide g) {
		JSONObject o = new JSONObject();
		o.put("hand_id", g.handId);
		o.put("host_pic", g.hostPic);
		o.put("subject", g.subject);
		o.put("user_name", store.users.get(g.authorUid).nickname);
		o.put("view", String.valueOf(g.views));
		o.put("collect", String.valueOf(g.collectors.size()));
		o.put("comment", String.valueOf(g.commentCount()));
		return o;
	}

	/** The items of one page of {@code all} (1-based page, {@link #PAGE_SIZE} per page). */
	static <T> List<T> page(List<T> all, int page) {
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	/** UserCollects {status, msg, count, list:[GuideListGuide]} for one page of guides. */
	static JSONObject guidePage(Store store, List<Store.Guide> all, int page) {
		JSONObject o = ok("");
		o.put("count", all.size());
		JSONArray list = new JSONArray();
		for (Store.Guide g : page(all, page)) {
			list.add(guideItem(store, g));
		}
		o.put("list", list);
		return o;
	}

	static JSONArray items(List<Store.Item> items) {
		JSONArray a = new JSONArray();
		for (Store.Item i : items) {
			a.add(new JSONObject().fluentPut("name", i.name).fluentPut("num", i.num));
		}
		return a;
	}

	/**
	 * GuideContent: what the create wizard's "edit" and the guide reader read. Besides the bean's
	 * fields it names the author ({@code user_id}), the counts ({@code view, laud, collect,
	 * comment}) and the viewer's state ({@code is_laud}, {@code is_collect}: "1"/"0";
	 * {@code relation}: "follow" when the viewer follows the author).
	 */
	static JSONObject guideContent(Store store, Store.Guide g, Store.User viewer) {
		Store.User author = store.users.get(g.authorUid);
		JSONObject o = ok("");
		o.put("hand_id", g.handId);
		o.put("subject", g.subject);
		o.put("summary", g.summary);
		o.put("host_pic", g.hostPic);
		o.put("user_id", author.uid);
		o.put("user_name", author.nickname);
		o.put("face_pic", str(author.facePic));
		JSONArray steps = new JSONArray();
		for (Store.Step s : g.steps) {
			steps.add(new JSONObject().fluentPut("pic", s.pic).fluentPut("content", s.content));
		}
		o.put("step", steps);
		o.put("tools", items(g.tools));
		o.put("material", items(g.material));
		o.put("made_time", g.madeTime);
		o.put("difficulty", g.difficulty);
		o.put("add_time", Store.time(g.published ? g.publishedAt : g.created));
		o.put("view", String.valueOf(g.views));
		o.put("laud", String.valueOf(g.lauds.size()));
		o.put("collect", String.valueOf(g.collectors.size()));
		o.put("comment", String.valueOf(g.commentCount()));
		o.put("is_laud", viewer != null && g.lauds.contains(viewer.uid) ? "1" : "0");
		o.put("is_collect", viewer != null && g.collectors.contains(viewer.uid) ? "1" : "0");
		o.put("relation", viewer != null && viewer.following.contains(author.uid) ? "follow" : "");
		return o;
	}
}
