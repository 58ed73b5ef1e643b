// A small working replacement of the app's server, which cannot be had: an in-memory HTTP
// server (JDK com.sun.net.httpserver + fastjson) that answers the app's JSON requests on any host
// name, routed by the query's m and a, keeps the PHPSESSID session and serves uploaded pictures.
package crafterserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server. Accepts origin-form and proxy-form request lines
 * ({@code GET http://www.crafts.example/index.php?m=..&a=.. HTTP/1.1}); a request whose query has
 * {@code m} goes to the handler registered for (m, a) (a missing {@code a} is its own route),
 * anything else is a picture looked up by its URL path.
 */
public class CrafterServer {

	/** Answers one API request; the result (a fastjson object or array) is sent as JSON. */
	public interface Handler {
		Object handle(Request req);
	}

	private final Store store;
	private final HttpServer http;
	private final ExecutorService executor;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	private CrafterServer(int port, String seedPath) throws IOException {
		store = new Store(seedPath);
		new AccountApi(store).register(this);
		new UserApi(store).register(this);
		new BrowseApi(store).register(this);
		new CreateApi(store).register(this);
		new GuideApi(store).register(this);
		new PeopleApi(store).register(this);
		new SearchFeedApi(store).register(this);
		new NoticeApi(store).register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::exchange);
		new AppsApi(store).register(this, http);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
	}

	/** Starts a server on 127.0.0.1:{@code port} (0 = any free port) with the seed file at {@code seedPath}. */
	public static CrafterServer start(int port, String seedPath) throws IOException {
		CrafterServer s = new CrafterServer(port, seedPath);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Registers the handler of {@code m=<m>&a=<a>}; {@code a} null for a request without {@code a}. */
	void route(String m, String a, Handler h) {
		routes.put(m + "&" + (a == null ? "" : a), h);
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI(); // absolute for proxy-form request lines
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> query = Request.parseUrlEncoded(uri.getRawQuery());
			String m = query.get("m");
			if (m == null) {
				servePicture(ex, uri.getPath());
				return;
			}
			String a = query.get("a");
			Handler h = routes.get(m + "&" + (a == null ? "" : a));
			if (h == null) {
				send(ex, 404, "application/json; charset=utf-8",
						JSON.toJSONString(Replies.fail("unknown request m=" + m + "&a=" + a)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object reply;
			String newCookie = null;
			synchronized (store) {
				String sid = sessionId(ex.getRequestHeaders().get("Cookie"));
				Store.Session session;
				if (sid == null) {
					session = store.newSession();
					newCookie = session.id;
				} else {
					session = store.session(sid);
				}
				reply = h.handle(new Request(query,
						ex.getRequestHeaders().getFirst("Content-Type"), body, session));
			}
			if (newCookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + newCookie + "; path=/");
			}
			send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The PHPSESSID value of the first Cookie header that carries one (the app may send two equal ones). */
	private static String sessionId(List<String> cookieHeaders) {
		if (cookieHeaders == null) {
			return null;
		}
		for (String header : cookieHeaders) {
			for (String c : header.split(";")) {
				c = c.trim();
				if (c.startsWith("PHPSESSID=") && c.length() > 10) {
					return c.substring(10);
				}
			}
		}
		return null;
	}

	private void servePicture(HttpExchange ex, String path) throws IOException {
		Store.Picture p = path == null ? null : store.picture(path);
		if (p == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("no such picture: " + path).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, p.type, p.data);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : data.length);
		if (!head) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}

	/** {@code java crafterserver.CrafterServer <port> <seed.json>}: runs until killed; prints the port. */
	public static void main(String[] args) throws IOException {
		CrafterServer s = start(Integer.parseInt(args[0]), args[1]);
		System.out.println(s.getPort());
	}
}
