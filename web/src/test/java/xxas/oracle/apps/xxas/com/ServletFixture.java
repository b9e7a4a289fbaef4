/*
 * Builds HttpServletRequest and HttpServletResponse objects as dynamic proxies backed by this
 * fixture's maps and lists, so servlet code can run without a container. Each call to request() or
 * response() makes new proxies over the same fields. Values set before a call and results recorded
 * during it are therefore shared with the test.
 */
package xxas.oracle.apps.xxas.com;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** A request and a response for calling the project's classes in-process: headers, parameters, cookies in; cookies, redirect, body out. */
class ServletFixture {

	final Map<String, String> headers = new HashMap<String, String>();
	final Map<String, String> parameters = new HashMap<String, String>();
	final Map<String, Object> attributes = new HashMap<String, Object>();
	final List<Cookie> requestCookies = new ArrayList<Cookie>();
	final List<Cookie> responseCookies = new ArrayList<Cookie>();
	final StringWriter body = new StringWriter();
	String redirect;

	HttpServletRequest request() {
		// Every session method answers null, so a session attribute read finds nothing.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class}, (p, m, a) -> null);
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "getHeader": return headers.get(a[0]);
				case "getParameter": return parameters.get(a[0]);
				case "getParameterMap": return parameters;
				case "getCookies": return requestCookies.toArray(new Cookie[0]);
				case "getAttribute": return attributes.get(a[0]);
				// Returning the previous value is harmless: the proxy discards it for the void
				// setAttribute.
				case "setAttribute": return attributes.put((String) a[0], a[1]);
				case "getSession": return session;
				// The method is always GET, whatever the test sets.
				case "getMethod": return "GET";
				// Any other method answers null. One with a primitive return type, such as
				// getContentLength, throws NullPointerException when the proxy unboxes it.
				default: return null;
			}
		});
	}

	HttpServletResponse response() {
		// Writes go straight into body, which the tests read back as text.
		PrintWriter writer = new PrintWriter(body, true);
		return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "addCookie": return responseCookies.add((Cookie) a[0]);
				// Only the last redirect is kept; no status is recorded.
				case "sendRedirect": redirect = (String) a[0]; return null;
				case "getWriter": return writer;
				default: return null;
			}
		});
	}
}
