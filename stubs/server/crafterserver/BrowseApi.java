// A small working replacement of the app's server, which cannot be had: the browse requests
// (featured page, category tree, guide lists with the theme filter, filter options).
package crafterserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** m=Mob_data&a=Christmas, m=Mob_cate, m=Mob_cate&a=course_list, m=Mob_cate&a=option_list. */
class BrowseApi {

	/** How many hot guides and crafters the featured page shows. */
	private static final int FEATURED_COUNT = 10;
	/** How many newest guides the featured carousel shows. */
	private static final int FOCUS_COUNT = 3;
	private static final Pattern DURATION = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(分钟|分|小时|时|天|min|h)?");

	private final Store store;

	BrowseApi(Store store) {
		this.store = store;
	}

	void register(CrafterServer server) {
		server.route("Mob_data", "Christmas", this::featured);
		server.route("Mob_cate", null, this::categories);
		server.route("Mob_cate", "course_list", this::courseList);
		server.route("Mob_cate", "option_list", this::options);
	}

	/**
	 * GET: FeatruedInfo {focus_img:[{hand_id, host_pic, subject, user_name}] (the newest published
	 * guides, so a tap opens one; the seed's focus pictures while none is published),
	 * hot_guides:[{hand_id, host_pic, subject, user_name}], hot_works:[],
	 * crafters:[{id, user_name, host_pic}]}.
	 */
	private Object featured(Request req) {
		JSONObject o = new JSONObject();
		List<Store.Guide> newest = sorted(store.publishedGuides(), "new");
		JSONArray focusGuides = new JSONArray();
		for (Store.Guide g : newest.subList(0, Math.min(FOCUS_COUNT, newest.size()))) {
			focusGuides.add(focusItem(g));
		}
		o.put("focus_img", focusGuides.isEmpty() ? focus(store.seed.getJSONArray("featured_focus")) : focusGuides);
		JSONArray hot = new JSONArray();
		for (Store.Guide g : sorted(store.publishedGuides(), "hot")) {
			if (hot.size() == FEATURED_COUNT) {
				break;
			}
			hot.add(focusItem(g));
		}
		o.put("hot_guides", hot);
		o.put("hot_works", new JSONArray()); // works (作品) are not made anywhere in the app
		List<Store.User> crafters = new ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			if (!store.guidesOf(u.uid, true).isEmpty()) {
				crafters.add(u);
			}
		}
		crafters.sort(Comparator.comparingInt((Store.User u) -> -u.fans.size())
				.thenComparingInt(u -> -store.guidesOf(u.uid, true).size()));
		JSONArray cs = new JSONArray();
		for (Store.User u : crafters.subList(0, Math.min(FEATURED_COUNT, crafters.size()))) {
			cs.add(new JSONObject().fluentPut("id", u.uid).fluentPut("user_name", u.nickname)
					.fluentPut("host_pic", Replies.str(u.facePic)));
		}
		o.put("crafters", cs);
		return o;
	}

	/** A guide as a focus or hot-guide picture: {hand_id, host_pic, subject, user_name}. */
	private JSONObject focusItem(Store.Guide g) {
		return new JSONObject().fluentPut("hand_id", g.handId).fluentPut("host_pic", g.hostPic)
				.fluentPut("subject", g.subject).fluentPut("user_name", store.users.get(g.authorUid).nickname);
	}

	/** Seed focus pictures as [{hand_id, host_pic, subject, user_name}]. */
	private static JSONArray focus(JSONArray seedFocus) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < seedFocus.size(); i++) {
			JSONObject f = seedFocus.getJSONObject(i);
			a.add(new JSONObject().fluentPut("hand_id", Replies.str(f.getString("hand_id")))
					.fluentPut("host_pic", f.getString("host_pic")).fluentPut("subject", f.getString("subject"))
					.fluentPut("user_name", f.getString("user_name")));
		}
		return a;
	}

	/**
	 * GET: {focus_images:[GuideFocusImage], category:[{cate_id, cate_name, cate_desc, cate_pic,
	 * sub_category:[{cate_id, cate_name}]}]}. Each category's sub-categories start with "全部",
	 * which carries the category's own id (a guide lists under every id of its category path).
	 * The focus images are the newest guide of each category that has one (the seed's category
	 * focus pictures while no guide is in a category).
	 */
	private Object categories(Request req) {
		JSONObject o = new JSONObject();
		JSONArray focusGuides = new JSONArray();
		JSONArray cats = new JSONArray();
		JSONArray tree = store.seed.getJSONArray("categories");
		List<Store.Guide> newest = sorted(store.publishedGuides(), "new");
		for (int i = 0; i < tree.size(); i++) {
			JSONObject c = tree.getJSONObject(i);
			for (Store.Guide g : newest) {
				if (g.gcate1.contains(c.getString("cate_id"))) {
					focusGuides.add(focusItem(g));
					break;
				}
			}
			JSONArray subs = new JSONArray();
			subs.add(new JSONObject().fluentPut("cate_id", c.getString("cate_id")).fluentPut("cate_name", "全部"));
			JSONArray child = c.getJSONArray("child");
			for (int j = 0; j < child.size(); j++) {
				JSONObject s = child.getJSONObject(j);
				subs.add(new JSONObject().fluentPut("cate_id", s.getString("cate_id")).fluentPut("cate_name", s.getString("cate_name")));
			}
			cats.add(new JSONObject().fluentPut("cate_id", c.getString("cate_id")).fluentPut("cate_name", c.getString("cate_name"))
					.fluentPut("cate_desc", c.getString("cate_desc")).fluentPut("cate_pic", c.getString("cate_pic"))
					.fluentPut("sub_category", subs));
		}
		o.put("focus_images", focusGuides.isEmpty() ? focus(store.seed.getJSONArray("cate_focus")) : focusGuides);
		o.put("category", cats);
		return o;
	}

	/**
	 * POST type=hot|new, page?, id? (a category id), and the theme filter fields style, scene,
	 * crowd, festival, tools, material ("_"-joined option names), difficutly, madeTime
	 * ("|"-joined): a JSON array of GuideListGuide for the page, whose last element carries only
	 * {@code count} (all matching guides); {@code []} when the page holds no guide.
	 */
	private Object courseList(Request req) {
		String id = req.text("id");
		JSONArray groups = store.seed.getJSONArray("options");
		List<Store.Guide> matching = new ArrayList<Store.Guide>();
		for (Store.Guide g : store.publishedGuides()) {
			if (!id.isEmpty() && !g.gcate1.contains(id) && !g.gcate2.contains(id)) {
				continue;
			}
			boolean ok = true;
			for (int i = 0; i < groups.size() && ok; i++) {
				JSONObject group = groups.getJSONObject(i);
				String chosen = req.text(group.getString("key"));
				if (!chosen.isEmpty()) {
					ok = matchesAny(g, group, chosen.split("[_|]"));
				}
			}
			if (ok) {
				matching.add(g);
			}
		}
		JSONArray a = new JSONArray();
		for (Store.Guide g : Replies.page(sorted(matching, req.text("type")), req.page())) {
			a.add(Replies.guideItem(store, g));
		}
		if (!a.isEmpty()) {
			a.add(new JSONObject().fluentPut("count", matching.size()));
		}
		return a;
	}

	/** "hot": most popular first; otherwise newest published first (the later-made guide first within one millisecond). */
	private static List<Store.Guide> sorted(List<Store.Guide> list, String type) {
		List<Store.Guide> s = new ArrayList<Store.Guide>(list);
		Comparator<Store.Guide> newest = (x, y) -> y.publishedAt != x.publishedAt ? Long.compare(y.publishedAt, x.publishedAt)
				: Integer.compare(Integer.parseInt(y.handId), Integer.parseInt(x.handId));
		s.sort("hot".equals(type) ? Comparator.comparingInt((Store.Guide g) -> -g.hotness()).thenComparing(newest) : newest);
		return s;
	}

	/** Whether the guide fits one of the chosen option names of a filter group. */
	private boolean matchesAny(Store.Guide g, JSONObject group, String[] names) {
		String key = group.getString("key");
		JSONArray options = group.getJSONArray("sub_option");
		for (String name : names) {
			JSONObject option = null;
			for (int i = 0; i < options.size(); i++) {
				if (name.equals(options.getJSONObject(i).getString("option_name"))) {
					option = options.getJSONObject(i);
				}
			}
			if (name.isEmpty() || option == null) {
				continue;
			}
			switch (key) {
			case "tools":
				if (itemsContain(g.tools, name)) {
					return true;
				}
				break;
			case "material":
				if (itemsContain(g.material, name)) {
					return true;
				}
				for (String cid : g.gcate2) {
					if (Replies.str(store.cateName(cid)).contains(name)) {
						return true;
					}
				}
				break;
			case "difficutly":
				if (g.difficulty.matches("\\d+") && inRange(Integer.parseInt(g.difficulty), option)) {
					return true;
				}
				break;
			case "madeTime":
				Double minutes = minutes(g.madeTime);
				if (minutes != null && inRange(minutes, option)) {
					return true;
				}
				break;
			default: // the tag groups style, scene, crowd, festival
				List<String> tags = g.tags.get(key);
				if (tags != null && tags.contains(name)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean itemsContain(List<Store.Item> items, String name) {
		for (Store.Item i : items) {
			if (i.name != null && i.name.contains(name)) {
				return true;
			}
		}
		return false;
	}

	/** min <= value < max, the option's range in the seed. */
	private static boolean inRange(double value, JSONObject option) {
		return value >= option.getDoubleValue("min") && value < option.getDoubleValue("max");
	}

	/** The made time typed in the wizard ("90分钟", "2小时", "1天"; a bare number is hours) in minutes. */
	private static Double minutes(String madeTime) {
		Matcher m = DURATION.matcher(madeTime);
		if (!m.find()) {
			return null;
		}
		double n = Double.parseDouble(m.group(1));
		String unit = m.group(2) == null ? "小时" : m.group(2);
		if (unit.startsWith("分") || unit.equals("min")) {
			return n;
		}
		return unit.equals("天") ? n * 24 * 60 : n * 60;
	}

	/** GET: the filter groups in the order ThemeMenuFragment maps them to fields: [{option_name, sub_option:[{option_name}]}]. */
	private Object options(Request req) {
		JSONArray groups = store.seed.getJSONArray("options");
		JSONArray a = new JSONArray();
		for (int i = 0; i < groups.size(); i++) {
			JSONObject g = groups.getJSONObject(i);
			JSONArray subs = new JSONArray();
			JSONArray options = g.getJSONArray("sub_option");
			for (int j = 0; j < options.size(); j++) {
				subs.add(new JSONObject().fluentPut("option_name", options.getJSONObject(j).getString("option_name")));
			}
			a.add(new JSONObject().fluentPut("option_name", g.getString("option_name")).fluentPut("sub_option", subs));
		}
		return a;
	}
}
