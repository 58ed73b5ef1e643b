// A small working replacement of the app's server, which cannot be had: the in-memory data it
// keeps (users, sessions, device infos, guides with steps, lauds, collects, comments, follows,
// uploaded pictures) plus the seed data a real server would already hold, read from seed.json.
package crafterserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The server's data. Not synchronized itself: CrafterServer runs every API call while holding
 * the Store's lock, so handlers see and change it one at a time. Only {@link #picture(String)} is
 * read without the lock (the picture map is filled under it and then never changed in place).
 */
public class Store {

	/** A registered account (own e-mail account or third-party login). */
	public static class User {
		public String uid;
		public String email = "";
		public String nickname;
		public String password;          // null for third-party accounts
		public String facePic;
		public String sex = "0";
		public String openUid;           // third-party account id, with openType
		public String openType;
		public String des = "";
		public String token;             // push client id (bindAndroid / login token)
		/** Users this one follows, and users who follow this one (kept both ways). */
		public final Set<String> following = new LinkedHashSet<String>();
		public final Set<String> fans = new LinkedHashSet<String>();
		/** Collected guide ids, oldest first. */
		public final Set<String> collects = new LinkedHashSet<String>();
		/** Notices (see {@link Store#isNotice}) not yet read in the notice list. */
		public int unreadNotices;
	}

	/** One client, known by its PHPSESSID cookie. */
	public static class Session {
		public final String id;
		public String uid;               // the logged-in user, or null
		public Session(String id) {
			this.id = id;
		}
	}

	/** One step of a guide: picture URL and text. */
	public static class Step {
		public String pic = "";
		public String content = "";
	}

	/** A tool or material line: name and count. */
	public static class Item {
		public String name;
		public String num;
	}

	/** A comment on a guide; replies sit in {@code son}. */
	public static class Comment {
		public String id;
		public String uid;
		public String text;
		public long time;
		public final List<Comment> son = new ArrayList<Comment>();
	}

	/** A guide, from the first "add" of the create wizard until it is published and read. */
	public static class Guide {
		public String handId;
		public String authorUid;
		public String subject = "";
		public String summary = "";
		public String hostPic = "";
		public final List<Step> steps = new ArrayList<Step>();
		public List<Item> tools = new ArrayList<Item>();
		public List<Item> material = new ArrayList<Item>();
		/** Category paths (ids, top level first) in the 品类 and 材质 trees. */
		public List<String> gcate1 = new ArrayList<String>();
		public List<String> gcate2 = new ArrayList<String>();
		public String madeTime = "";
		public String difficulty = "";
		/** Tag groups style / festival / scene / crowd. */
		public final Map<String, List<String>> tags = new LinkedHashMap<String, List<String>>();
		public boolean published;
		public long created;
		public long updated;
		public long publishedAt;
		public int views;
		public final Set<String> lauds = new LinkedHashSet<String>();
		public final Set<String> collectors = new LinkedHashSet<String>();
		/** Top-level comments, oldest first. */
		public final List<Comment> comments = new ArrayList<Comment>();

		public int commentCount() {
			int n = 0;
			for (Comment c : comments) {
				n += 1 + c.son.size();
			}
			return n;
		}

		/** Popularity used for the "hot" lists. */
		public int hotness() {
			return views + 3 * lauds.size() + 5 * collectors.size() + 2 * commentCount();
		}
	}

	/**
	 * One thing a user did (publish, laud, collect, comment, follow, message), kept in order for
	 * the activity feed and the notices: from the actor to the user it concerns (null for publish),
	 * about a guide where there is one.
	 */
	public static class Event {
		public String type;
		public String fromUid;
		public String toUid;
		public String handId;
		public String text;
		public long time;
	}

	/** A private conversation between two users, its messages oldest first. */
	public static class Dialogue {
		public String id;
		public String uidA;
		public String uidB;
		public final List<Event> messages = new ArrayList<Event>();
	}

	/** A stored picture: bytes and content type, served by its URL path. */
	public static class Picture {
		public final byte[] data;
		public final String type;
		Picture(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	public static final String[] TAG_GROUPS = { "style", "festival", "scene", "crowd" };

	public final JSONObject seed;
	/** Scheme and host of the picture URLs the replies name, e.g. http://pics.crafts.example */
	public final String picHost;
	public final String defaultFacePic;

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Device infos posted by m=Mob_index&a=saveInfo, with the session id they came from. */
	public final List<Map<String, String>> deviceInfos = new ArrayList<Map<String, String>>();
	public final Map<String, Guide> guides = new LinkedHashMap<String, Guide>();
	public final List<Event> events = new ArrayList<Event>();
	/** Private conversations by id. */
	public final Map<String, Dialogue> dialogues = new LinkedHashMap<String, Dialogue>();
	/** Event types that become a notice of the user they concern. */
	private static final Set<String> NOTICE_TYPES = new LinkedHashSet<String>(
			java.util.Arrays.asList("laud", "collect", "comment", "follow", "message"));
	private final Map<String, Picture> pictures = new java.util.concurrent.ConcurrentHashMap<String, Picture>();

	private int nextUid = 10001;
	private int nextGuideId = 101;
	private int nextCommentId = 1;
	private int nextPicture = 1;
	private int nextDialogueId = 1;

	public Store(String seedPath) throws IOException {
		seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		picHost = seed.getString("pic_host");
		defaultFacePic = seed.getString("default_face_pic");
		JSONArray pics = seed.getJSONArray("pictures");
		for (int i = 0; i < pics.size(); i++) {
			JSONObject p = pics.getJSONObject(i);
			pictures.put(p.getString("path"), new Picture(
					solidPng(p.getIntValue("w"), p.getIntValue("h"), Integer.parseInt(p.getString("color"), 16)),
					"image/png"));
		}
	}

	// ---- sessions and users ----

	/** The session with this id, made on first sight (a client's own id is kept, as PHP does). */
	public Session session(String id) {
		Session s = sessions.get(id);
		if (s == null) {
			s = new Session(id);
			sessions.put(id, s);
		}
		return s;
	}

	public Session newSession() {
		return session(UUID.randomUUID().toString().replace("-", ""));
	}

	public User user(Session s) {
		return s.uid == null ? null : users.get(s.uid);
	}

	public User addUser(String nickname) {
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.nickname = nickname;
		u.facePic = defaultFacePic;
		users.put(u.uid, u);
		return u;
	}

	/** The user whose e-mail or nickname is {@code name}, or null. */
	public User findByName(String name) {
		for (User u : users.values()) {
			if (name.equalsIgnoreCase(u.email) || name.equals(u.nickname)) {
				return u;
			}
		}
		return null;
	}

	public User findByOpenId(String openType, String openUid) {
		for (User u : users.values()) {
			if (openUid.equals(u.openUid) && openType.equals(u.openType)) {
				return u;
			}
		}
		return null;
	}

	// ---- guides ----

	public Guide addGuide(String authorUid) {
		Guide g = new Guide();
		g.handId = String.valueOf(nextGuideId++);
		g.authorUid = authorUid;
		g.created = g.updated = System.currentTimeMillis();
		for (String group : TAG_GROUPS) {
			g.tags.put(group, new ArrayList<String>());
		}
		guides.put(g.handId, g);
		return g;
	}

	/** Guides of one author in one state, newest first (published by publish time, drafts by edit time). */
	public List<Guide> guidesOf(String uid, boolean published) {
		List<Guide> list = new ArrayList<Guide>();
		for (Guide g : guides.values()) {
			if (g.authorUid.equals(uid) && g.published == published) {
				list.add(g);
			}
		}
		list.sort((x, y) -> Long.compare(published ? y.publishedAt : y.updated, published ? x.publishedAt : x.updated));
		return list;
	}

	public List<Guide> publishedGuides() {
		List<Guide> list = new ArrayList<Guide>();
		for (Guide g : guides.values()) {
			if (g.published) {
				list.add(g);
			}
		}
		return list;
	}

	public Event addEvent(String type, String fromUid, String toUid, String handId, String text) {
		Event e = new Event();
		e.type = type;
		e.fromUid = fromUid;
		e.toUid = toUid;
		e.handId = handId;
		e.text = text;
		e.time = System.currentTimeMillis();
		events.add(e);
		if (isNotice(e)) {
			users.get(toUid).unreadNotices++;
		}
		return e;
	}

	/** Whether the event is a notice of its {@code toUid}: a laud, collect, comment, follow or message from someone else. */
	public boolean isNotice(Event e) {
		return NOTICE_TYPES.contains(e.type) && e.toUid != null && !e.toUid.equals(e.fromUid) && users.containsKey(e.toUid);
	}

	/** The conversation between two users, or null; made first when {@code create}. */
	public Dialogue dialogue(String uid1, String uid2, boolean create) {
		for (Dialogue d : dialogues.values()) {
			if ((d.uidA.equals(uid1) && d.uidB.equals(uid2)) || (d.uidA.equals(uid2) && d.uidB.equals(uid1))) {
				return d;
			}
		}
		if (!create) {
			return null;
		}
		Dialogue d = new Dialogue();
		d.id = String.valueOf(nextDialogueId++);
		d.uidA = uid1;
		d.uidB = uid2;
		dialogues.put(d.id, d);
		return d;
	}

	public Comment newComment(String uid, String text) {
		Comment c = new Comment();
		c.id = String.valueOf(nextCommentId++);
		c.uid = uid;
		c.text = text;
		c.time = System.currentTimeMillis();
		return c;
	}

	// ---- seed categories ----

	/** The name of a category of the 品类 or 材质 tree, or null. */
	public String cateName(String id) {
		JSONObject c = findCate(seed.getJSONArray("categories"), id);
		if (c == null) {
			c = findCate(seed.getJSONArray("material_categories"), id);
		}
		return c == null ? null : c.getString("cate_name");
	}

	private static JSONObject findCate(JSONArray tree, String id) {
		for (int i = 0; tree != null && i < tree.size(); i++) {
			JSONObject c = tree.getJSONObject(i);
			if (id.equals(c.getString("cate_id"))) {
				return c;
			}
			JSONObject found = findCate(c.getJSONArray("child"), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---- pictures ----

	/** Keeps an uploaded picture and returns the URL that serves it. */
	public String addUpload(byte[] data) {
		boolean png = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		String path = "/upload/u" + (nextPicture++) + (png ? ".png" : ".jpg");
		pictures.put(path, new Picture(data, png ? "image/png" : "image/jpeg"));
		return picHost + path;
	}

	public Picture picture(String path) {
		return pictures.get(path);
	}

	public static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/** A one-colour PNG (for the seed's focus, category and avatar pictures). */
	private static byte[] solidPng(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		for (int y = 0; y < h; y++) {
			z.write(row);
		}
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		byte[] ihdr = { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
				(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 };
		chunk(png, "IHDR", ihdr);
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
