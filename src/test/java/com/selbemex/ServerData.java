/*
 * A test HTTP client that acts for one user: every request goes through the HTTP proxy named in
 * the system properties and carries the PHPSESSID cookie the server last set. get returns raw
 * text, while post and postImage encode a body and parse the JSON reply; all three go through
 * send, which manages the session. register and publishGuide build on post and postImage to create
 * an account and a released guide. Because the session is kept per instance, two instances act as
 * two separate logged-in clients.
 */
package com.selbemex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.util.AESUtils4;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test data put into the server replacement through the app's own requests, as another phone
 * would send them: one client with its own PHPSESSID, reached through the same proxy setting as
 * the app (http.proxyHost / http.proxyPort, set by AppHost.startServer).
 */
public class ServerData {

	/** A small valid JPEG-named picture body (the server keeps whatever bytes it is sent). */
	public static final byte[] PICTURE = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 };

	/**
	 * This stays null until a response sets PHPSESSID; after that, every request from this
	 * instance sends it.
	 */
	private String session;

	public String get(String url) throws Exception {
		return send(url, null, null);
	}

	public JSONObject post(String url, Map<String, String> form) throws Exception {
		StringBuilder body = new StringBuilder();
		// Entries are encoded in the map's iteration order and joined with '&'. For example, {a=x
		// y, b=1} becomes a=x+y&b=1.
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return JSON.parseObject(send(url, "application/x-www-form-urlencoded",
				body.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/** A multipart POST with text fields and the picture as part "file", as HttpClientAdapter.postImage sends it. */
	public JSONObject postImage(String url, Map<String, String> fields, byte[] picture) throws Exception {
		// nanoTime makes the boundary unlikely to appear inside the field values or the picture
		// bytes.
		String boundary = "----crafter" + System.nanoTime();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(picture);
		// The closing delimiter has two trailing dashes, and its leading CRLF ends the file part's
		// bytes.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return JSON.parseObject(send(url, "multipart/form-data; boundary=" + boundary, out.toByteArray()));
	}

	/** Registers an account as ActivityRegist sends it (fields encrypted with the protocol's key rule); returns its uid. */
	public String register(String email, String nickname, String password) throws Exception {
		String key = "t3st";
		Map<String, String> form = new LinkedHashMap<String, String>();
		// Each field is encrypted with a key string built around key, and key itself is also sent
		// in plain text so the server can rebuild the same key.
		form.put("email", AESUtils4.encrypt(email, "SECRET" + key + "SECRET"));
		form.put("nickname", AESUtils4.encrypt(nickname, "SECRET" + key + "SECRET"));
		form.put("password", AESUtils4.encrypt(password, "SECRET" + key + "SECRET"));
		form.put("repassword", AESUtils4.encrypt(password, "SECRET" + key + "SECRET"));
		form.put("key", key);
		JSONObject reply = post("http://www.craftsite.example/index.php?m=Mob_member&a=register", form);
		// A false or missing status throws with the server's message, so a failed registration
		// stops the test setup instead of returning a null uid.
		if (!reply.getBooleanValue("status")) {
			throw new IllegalStateException(reply.getString("msg"));
		}
		return reply.getString("uid");
	}

	/** Creates a guide with {@code steps} step pictures and a cover and publishes it; returns its hand_id. */
	public String publishGuide(String subject, String summary, int steps) throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("subject", subject);
		form.put("summary", summary);
		// The add call creates the guide, and its hand_id ties together the uploads and the save
		// that follow.
		String handId = post("http://www.handicraft.example/index.php?m=Mob_handmade&a=add", form).getString("hand_id");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("hand_id", handId);
		for (int i = 0; i < steps; i++) {
			// One batch upload per step, so steps 0 sends no step pictures.
			postImage("http://www.guide-app.example/index.php?m=Mob_handmade&a=batch", fields, PICTURE);
		}
		// This single upload call sends the cover picture named in the method comment.
		postImage("http://www.crafts.example/index.php?m=Mob_handmade&a=upload", fields, PICTURE);
		// The form map is reused; clearing it removes subject and summary so the save sends only
		// hand_id and release.
		form.clear();
		form.put("hand_id", handId);
		form.put("release", "yes");
		JSONObject reply = post("http://www.handcraft.example/index.php?m=Mob_handmade&a=save", form);
		if (!reply.getBooleanValue("status")) {
			throw new IllegalStateException(reply.getString("msg"));
		}
		return handId;
	}

	private String send(String url, String contentType, byte[] body) throws Exception {
		// Both proxy properties must be set: a missing port makes Integer.parseInt throw, and
		// every request in this class fails.
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("http.proxyHost"),
				Integer.parseInt(System.getProperty("http.proxyPort"))));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
		if (session != null) {
			c.setRequestProperty("Cookie", "PHPSESSID=" + session);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		// Reading the header sends the request. The session is only replaced when the value starts
		// with PHPSESSID; for example, "PHPSESSID=abc; path=/" keeps "abc".
		String cookie = c.getHeaderField("Set-Cookie");
		if (cookie != null && cookie.startsWith("PHPSESSID=")) {
			session = cookie.substring("PHPSESSID=".length()).split(";")[0];
		}
		// For an error status, HttpURLConnection throws from getInputStream, so the caller gets an
		// exception instead of a reply body.
		InputStream in = c.getInputStream();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return text;
	}
}
