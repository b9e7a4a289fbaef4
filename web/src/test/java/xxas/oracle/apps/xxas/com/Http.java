package xxas.oracle.apps.xxas.com;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One HTTP exchange with the web module that the integration tests started (base.url). */
class Http {

	final int status;
	final Map<String, List<String>> headers;
	final byte[] body;
	/** The Set-Cookie headers in the order the server sent them. */
	final List<String> setCookies = new ArrayList<String>();

	private Http(HttpURLConnection con) throws Exception {
		status = con.getResponseCode();
		headers = con.getHeaderFields();
		// Index 0 is the status line and has no key, so reading starts at 1 and stops at the first
		// missing key; going by index keeps each Set-Cookie in the order sent.
		for (int i = 1; con.getHeaderFieldKey(i) != null; i++) {
			if (con.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
				setCookies.add(con.getHeaderField(i));
			}
		}
		// For 400 and above getInputStream throws, so the body comes from the error stream, which
		// is null when the server sent none.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(out);
		}
		body = out.toByteArray();
	}

	/** method, path (with its query; a whole URL for another server), body (or null), then header name and value pairs. */
	static Http call(String method, String path, byte[] body, String... headers) throws Exception {
		// A path starting with "http:" is used whole; anything else is appended to base.url.
		HttpURLConnection con = (HttpURLConnection) new URL(path.startsWith("http:") ? path : System.getProperty("base.url") + path).openConnection();
		// A redirect is returned as is, so tests see the 3xx status and its Location themselves.
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod(method);
		// Headers come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			con.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body);
			}
		}
		return new Http(con);
	}

	static Http post(String path, String body, String... headers) throws Exception {
		return call("POST", path, body.getBytes(StandardCharsets.UTF_8), headers);
	}

	static String basic(String user, String password) {
		return "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	String header(String name) {
		List<String> values = headers.get(name);
		// For a repeated header the last value is returned.
		return values == null ? null : values.get(values.size() - 1);
	}

	/** The last value the response set for the cookie, or null. */
	String cookie(String name) {
		String value = null;
		for (String c : setCookies) {
			if (c.startsWith(name + "=")) {
				// The value runs to the first ';', where attributes begin, or to the end.
				value = c.substring(name.length() + 1, c.indexOf(';') < 0 ? c.length() : c.indexOf(';'));
			}
		}
		return value;
	}
}
