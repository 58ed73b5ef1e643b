// A small working replacement of the app's server, which cannot be had: the list of the maker's
// other apps, and the file downloads (the normal edition's installer) served with ranged reads.
package crafterserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * m=Mob_member&a=otherApp (the seed's "apps"), and the seed's "downloads": URL path → local file
 * (relative to the working directory), any host. The JVM system property
 * {@code crafterserver.download<path>} (e.g. {@code crafterserver.download/app/app_1.apk}) names
 * another file for a path. A download answers 200 with the whole file, or 206 with the part a
 * {@code Range: bytes=a-b} header asks for (b past the end is cut to the last byte).
 */
class AppsApi {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final Store store;

	AppsApi(Store store) {
		this.store = store;
	}

	void register(CrafterServer server, HttpServer http) {
		server.route("Mob_member", "otherApp", this::otherApp);
		JSONObject downloads = store.seed.getJSONObject("downloads");
		if (downloads != null) {
			for (Map.Entry<String, Object> e : downloads.entrySet()) {
				final String path = e.getKey();
				final String file = String.valueOf(e.getValue());
				http.createContext(path, ex -> download(ex, path, file));
			}
		}
	}

	/** GET: AppsInfo {status, msg, list:[{app_ico, app_name, app_describe, app_link, app_versions}]}. */
	private Object otherApp(Request req) {
		JSONArray apps = store.seed.getJSONArray("apps");
		JSONObject o = Replies.ok("");
		o.put("list", apps == null ? new JSONArray() : apps);
		return o;
	}

	private void download(HttpExchange ex, String path, String seedFile) throws IOException {
		try {
			String file = System.getProperty("crafterserver.download" + path, seedFile);
			if (!path.equals(ex.getRequestURI().getPath()) || !Files.isRegularFile(Paths.get(file))) {
				send(ex, 404, null, ("no such file: " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] data = Files.readAllBytes(Paths.get(file));
			String range = ex.getRequestHeaders().getFirst("Range");
			Matcher m = range == null ? null : RANGE.matcher(range.trim());
			if (m == null || !m.matches()) {
				send(ex, 200, null, data);
				return;
			}
			long start = Long.parseLong(m.group(1));
			long end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
			if (start >= data.length || end < start) {
				send(ex, 416, "bytes */" + data.length, new byte[0]);
				return;
			}
			send(ex, 206, "bytes " + start + "-" + end + "/" + data.length,
					Arrays.copyOfRange(data, (int) start, (int) end + 1));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String contentRange, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", code == 404 ? "text/plain; charset=utf-8"
				: "application/vnd.android.package-archive");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (contentRange != null) {
			ex.getResponseHeaders().set("Content-Range", contentRange);
		}
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
		if (!head && data.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}
}
