// Stand-in for the app's server (not app code): one request and its answer.
package stub;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Request (path, query, form, cookies) and response (status, type, body, cookie). */
public final class Http {

	public final String method;
	public final String host;
	public final String path;
	public final Map<String, String> query;
	public final Map<String, String> form;
	public final Map<String, String> cookies = new LinkedHashMap<>();

	public int status = 200;
	public String type = "text/plain; charset=UTF-8";
	public byte[] body = new byte[0];
	public String setCookie;

	Http(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		String h = ex.getRequestHeaders().getFirst("Host");
		host = h == null ? "" : h.replaceFirst(":\\d+$", "");
		path = ex.getRequestURI().getRawPath();
		query = params(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		try (InputStream in = ex.getRequestBody()) {
			byte[] b = in.readAllBytes();
			// The client form-encodes POST bodies in ISO-8859-1.
			form = params(new String(b, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
		}
		List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null) {
			for (String header : cookieHeaders) {
				for (String c : header.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0) {
						cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
					}
				}
			}
		}
	}

	/** A query or form value, else "". */
	public String param(String name) {
		String v = query.get(name);
		if (v == null) {
			v = form.get(name);
		}
		return v == null ? "" : v;
	}

	public Http xml(Xml xml) {
		type = "text/xml; charset=UTF-8";
		body = xml.toString().getBytes(StandardCharsets.UTF_8);
		return this;
	}

	public Http json(Object value) {
		type = "application/json; charset=UTF-8";
		body = Json.write(value).getBytes(StandardCharsets.UTF_8);
		return this;
	}

	public Http bytes(String contentType, byte[] data) {
		type = contentType;
		body = data;
		return this;
	}

	public Http notFound() {
		status = 404;
		body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
		return this;
	}

	private static Map<String, String> params(String raw, Charset cs) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String p : raw.split("&")) {
			if (p.isEmpty()) {
				continue;
			}
			int eq = p.indexOf('=');
			String k = eq < 0 ? p : p.substring(0, eq);
			String v = eq < 0 ? "" : p.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
			} catch (IllegalArgumentException e) {
				map.put(k, v);
			}
		}
		return map;
	}
}
