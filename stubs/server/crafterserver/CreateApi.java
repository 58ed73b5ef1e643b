// A small working replacement of the app's server, which cannot be had: the create / edit guide
// wizard's requests (new guide, step and cover pictures, step deletion, saves and publishing,
// the guide as the wizard edits it, the category trees and the tag lists).
package crafterserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** m=Mob_handmade&a=add|batch|upload|delete_step|save|edit|course_cate|course_label. */
class CreateApi {

	private final Store store;

	CreateApi(Store store) {
		this.store = store;
	}

	void register(CrafterServer server) {
		server.route("Mob_handmade", "add", this::add);
		server.route("Mob_handmade", "batch", req -> withOwnGuide(req, "hand_id", g -> stepPicture(req, g)));
		server.route("Mob_handmade", "upload", req -> withOwnGuide(req, "hand_id", g -> cover(req, g)));
		server.route("Mob_handmade", "delete_step", req -> withOwnGuide(req, "hand_id", g -> deleteStep(req, g)));
		server.route("Mob_handmade", "save", req -> withOwnGuide(req, "hand_id", g -> save(req, g)));
		server.route("Mob_handmade", "edit", req -> withOwnGuide(req, "id", g -> Replies.guideContent(store, g, store.user(req.session))));
		server.route("Mob_handmade", "course_cate", req -> withOwnGuide(req, "id", this::courseCate));
		server.route("Mob_handmade", "course_label", this::courseLabel);
	}

	/** Runs {@code action} on the guide named by {@code idField} when it belongs to the session's user. */
	private Object withOwnGuide(Request req, String idField, Function<Store.Guide, Object> action) {
		Store.User u = store.user(req.session);
		if (u == null) {
			return Replies.notLoggedIn();
		}
		Store.Guide g = store.guides.get(req.text(idField));
		if (g == null) {
			return Replies.fail("教程不存在");
		}
		if (!g.authorUid.equals(u.uid)) {
			return Replies.fail("没有权限修改此教程");
		}
		return action.apply(g);
	}

	/** POST subject, summary: a new draft guide; CommonResp with {@code hand_id}. */
	private Object add(Request req) {
		Store.User u = store.user(req.session);
		if (u == null) {
			return Replies.notLoggedIn();
		}
		String subject = req.text("subject");
		if (subject.isEmpty()) {
			return Replies.fail("请填写教程题目");
		}
		Store.Guide g = store.addGuide(u.uid);
		g.subject = subject;
		g.summary = req.text("summary");
		return Replies.ok("创建成功").fluentPut("hand_id", g.handId);
	}

	/**
	 * Multipart hand_id, step_pic, step? (0-based index), file: the picture of step {@code step},
	 * or of a new last step when {@code step} is absent; CommonResp with {@code filepath}.
	 */
	private Object stepPicture(Request req, Store.Guide g) {
		if (req.file == null || req.file.length == 0) {
			return Replies.fail("没有收到图片");
		}
		String stepField = req.text("step");
		int index = g.steps.size();
		if (!stepField.isEmpty()) {
			try {
				index = Integer.parseInt(stepField);
			} catch (NumberFormatException e) {
				return Replies.fail("步骤不存在");
			}
			if (index < 0 || index > g.steps.size()) {
				return Replies.fail("步骤不存在");
			}
		}
		String url = store.addUpload(req.file);
		if (index == g.steps.size()) {
			g.steps.add(new Store.Step());
		}
		g.steps.get(index).pic = url;
		g.updated = System.currentTimeMillis();
		return Replies.ok("上传成功").fluentPut("filepath", url);
	}

	/** Multipart hand_id, step_pic, file: the guide's cover; CommonResp with {@code filepath}. */
	private Object cover(Request req, Store.Guide g) {
		if (req.file == null || req.file.length == 0) {
			return Replies.fail("没有收到图片");
		}
		g.hostPic = store.addUpload(req.file);
		g.updated = System.currentTimeMillis();
		return Replies.ok("上传成功").fluentPut("filepath", g.hostPic);
	}

	/** POST hand_id, step_pic (the URL path of the step's picture): removes that step. */
	private Object deleteStep(Request req, Store.Guide g) {
		String path = req.text("step_pic");
		for (int i = 0; i < g.steps.size(); i++) {
			if (!path.isEmpty() && path.equals(pathOf(g.steps.get(i).pic))) {
				g.steps.remove(i);
				g.updated = System.currentTimeMillis();
				return Replies.ok("删除成功");
			}
		}
		return Replies.fail("步骤不存在");
	}

	private static String pathOf(String url) {
		try {
			return URI.create(url).getPath();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * POST hand_id plus any of: subject, summary, tools / material (JSON [{name, num}]), step
	 * (JSON [{pic, content}]), gcate_1 / gcate_2 (JSON arrays of category ids), made_time,
	 * difficulty ("1".."5"), crowd / festival / scene / style (JSON string arrays), release=yes
	 * (publish). Only the fields sent change.
	 */
	private Object save(Request req, Store.Guide g) {
		String subject = req.param("subject") == null ? null : req.text("subject");
		String difficulty = req.param("difficulty") == null ? null : req.text("difficulty");
		if (subject != null && subject.isEmpty()) {
			return Replies.fail("请填写教程题目");
		}
		if (difficulty != null && !difficulty.matches("[1-5]")) {
			return Replies.fail("请选择制作难度");
		}
		List<Store.Item> tools, material;
		List<Store.Step> steps;
		List<String> gcate1, gcate2;
		List<List<String>> tags = new ArrayList<List<String>>();
		try { // every field is read before anything changes
			tools = req.param("tools") == null ? null : items(req.text("tools"));
			material = req.param("material") == null ? null : items(req.text("material"));
			steps = req.param("step") == null ? null : steps(req.text("step"));
			gcate1 = req.param("gcate_1") == null ? null : JSON.parseArray(req.text("gcate_1"), String.class);
			gcate2 = req.param("gcate_2") == null ? null : JSON.parseArray(req.text("gcate_2"), String.class);
			for (String group : Store.TAG_GROUPS) {
				tags.add(req.param(group) == null ? null : JSON.parseArray(req.text(group), String.class));
			}
		} catch (RuntimeException e) { // a field that is not the JSON it should be
			return Replies.fail("参数错误");
		}
		for (List<String> ids : Arrays.asList(gcate1, gcate2)) {
			for (int i = 0; ids != null && i < ids.size(); i++) {
				if (store.cateName(ids.get(i)) == null) {
					return Replies.fail("分类不存在");
				}
			}
		}
		if (subject != null) {
			g.subject = subject;
		}
		if (req.param("summary") != null) {
			g.summary = req.text("summary");
		}
		if (tools != null) {
			g.tools = tools;
		}
		if (material != null) {
			g.material = material;
		}
		if (steps != null) {
			g.steps.clear();
			g.steps.addAll(steps);
		}
		if (gcate1 != null) {
			g.gcate1 = gcate1;
		}
		if (gcate2 != null) {
			g.gcate2 = gcate2;
		}
		if (req.param("made_time") != null) {
			g.madeTime = req.text("made_time");
		}
		if (difficulty != null) {
			g.difficulty = difficulty;
		}
		for (int i = 0; i < Store.TAG_GROUPS.length; i++) {
			if (tags.get(i) != null) {
				g.tags.put(Store.TAG_GROUPS[i], tags.get(i));
			}
		}
		g.updated = System.currentTimeMillis();
		if (!"yes".equals(req.text("release"))) {
			return Replies.ok("保存成功").fluentPut("hand_id", g.handId);
		}
		if (g.hostPic.isEmpty()) {
			return Replies.fail("请上传封面");
		}
		if (g.steps.isEmpty()) {
			return Replies.fail("教程至少有一个步骤");
		}
		if (!g.published) {
			g.published = true;
			g.publishedAt = g.updated;
			store.addEvent("publish", g.authorUid, null, g.handId, null);
		}
		return Replies.ok("发布成功").fluentPut("hand_id", g.handId);
	}

	/** [{pic, content}] as steps. */
	private static List<Store.Step> steps(String json) {
		JSONArray a = JSON.parseArray(json);
		List<Store.Step> list = new ArrayList<Store.Step>();
		for (int i = 0; i < a.size(); i++) {
			Store.Step s = new Store.Step();
			s.pic = Replies.str(a.getJSONObject(i).getString("pic"));
			s.content = Replies.str(a.getJSONObject(i).getString("content"));
			list.add(s);
		}
		return list;
	}

	/** [{name, num}] without the rows that have no name. */
	private static List<Store.Item> items(String json) {
		JSONArray a = JSON.parseArray(json);
		List<Store.Item> list = new ArrayList<Store.Item>();
		for (int i = 0; i < a.size(); i++) {
			Store.Item item = new Store.Item();
			item.name = Replies.str(a.getJSONObject(i).getString("name")).trim();
			item.num = Replies.str(a.getJSONObject(i).getString("num")).trim();
			if (!item.name.isEmpty()) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * GET id: CGuideCateInfo {status, msg, cate_list (品类 tree), ocate_list (材质 tree): [{cate_id,
	 * cate_name, child:[{cate_id, cate_name, child:[{cate_id, cate_name}]}]}], course_info:
	 * {gcate_1:[{cate_id, cate_name}], gcate_2:[...], difficulty, made_time}}.
	 */
	private Object courseCate(Store.Guide g) {
		JSONObject o = Replies.ok("");
		o.put("cate_list", tree(store.seed.getJSONArray("categories"), 1));
		o.put("ocate_list", tree(store.seed.getJSONArray("material_categories"), 1));
		JSONObject info = new JSONObject();
		info.put("gcate_1", path(g.gcate1));
		info.put("gcate_2", path(g.gcate2));
		info.put("difficulty", g.difficulty);
		info.put("made_time", g.madeTime);
		o.put("course_info", info);
		return o;
	}

	/** A seed tree cut to {cate_id, cate_name, child} down to level 3 (every level above 3 has a child array). */
	private static JSONArray tree(JSONArray src, int level) {
		JSONArray a = new JSONArray();
		for (int i = 0; src != null && i < src.size(); i++) {
			JSONObject c = src.getJSONObject(i);
			JSONObject n = new JSONObject().fluentPut("cate_id", c.getString("cate_id")).fluentPut("cate_name", c.getString("cate_name"));
			if (level < 3) {
				n.put("child", tree(c.getJSONArray("child"), level + 1));
			}
			a.add(n);
		}
		return a;
	}

	private JSONArray path(List<String> ids) {
		JSONArray a = new JSONArray();
		for (String id : ids) {
			a.add(new JSONObject().fluentPut("cate_id", id).fluentPut("cate_name", store.cateName(id)));
		}
		return a;
	}

	/**
	 * GET [id]: GuideTag {status, msg, tag: the seed's tag groups {style, festival, scene, crowd},
	 * course_info: the guide's chosen tags in the same groups (empty without id)}.
	 */
	private Object courseLabel(Request req) {
		if (req.text("id").isEmpty()) {
			Store.User u = store.user(req.session);
			return u == null ? Replies.notLoggedIn() : labels(null);
		}
		return withOwnGuide(req, "id", this::labels);
	}

	private Object labels(Store.Guide g) {
		JSONObject o = Replies.ok("");
		JSONObject offered = new JSONObject();
		JSONObject chosen = new JSONObject();
		JSONObject seedTags = store.seed.getJSONObject("tags");
		for (String group : Store.TAG_GROUPS) {
			offered.put(group, seedTags.getJSONArray(group));
			chosen.put(group, g == null ? new ArrayList<String>() : g.tags.get(group));
		}
		o.put("tag", offered);
		o.put("course_info", chosen);
		return o;
	}
}
