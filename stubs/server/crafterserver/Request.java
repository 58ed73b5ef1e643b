// A small working replacement of the app's server, which cannot be had: one parsed request
// (query, form or multipart fields, the uploaded file, the session) as the API handlers see it.
package crafterserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** What a handler reads: fields by name (form first, then query), the file part, the session. */
public class Request {

	public final Map<String, String> query;
	/** Form fields (url-encoded body) or the text parts of a multipart body. */
	public final Map<String, String> form = new HashMap<String, String>();
	/** The multipart part named "file", or null. */
	public byte[] file;
	public final Store.Session session;

	Request(Map<String, String> query, String contentType, byte[] body, Store.Session session) {
		this.query = query;
		this.session = session;
		if (contentType != null && body.length > 0) {
			String ct = contentType.toLowerCase();
			if (ct.startsWith("application/x-www-form-urlencoded")) {
				form.putAll(parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1)));
			} else if (ct.startsWith("multipart/form-data")) {
				parseMultipart(contentType, body);
			}
		}
	}

	/** The field from the body, else from the query; null when absent. */
	public String param(String name) {
		String v = form.get(name);
		return v != null ? v : query.get(name);
	}

	/** The field, trimmed, or "" when absent. */
	public String text(String name) {
		String v = param(name);
		return v == null ? "" : v.trim();
	}

	/** The 1-based page number in {@code page}; 1 when absent or not a number. */
	public int page() {
		try {
			return Math.max(1, Integer.parseInt(text("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static Map<String, String> parseUrlEncoded(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return map;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Splits a multipart/form-data body on its boundary: text parts to {@link #form}, part "file" to {@link #file}. */
	private void parseMultipart(String contentType, byte[] body) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				boundary = p.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
			String name = null;
			boolean isFile = false;
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition")) {
					for (String attr : line.split(";")) {
						attr = attr.trim();
						if (attr.startsWith("name=")) {
							name = attr.substring(5).replace("\"", "");
						} else if (attr.startsWith("filename=")) {
							isFile = true;
						}
					}
				}
			}
			if ("file".equals(name) && isFile) {
				file = data;
			} else if (name != null) {
				form.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
