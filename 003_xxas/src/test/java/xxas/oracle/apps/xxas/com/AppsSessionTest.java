package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import xxas.stubs.EbsDatabase;

/** The branches of AppsSession.validate that sign-in and sign-up rest on, against the EBS stand-in. */
public class AppsSessionTest {

	final EbsDatabase db = EbsDatabase.get();
	final Map<String, String> headers = new HashMap<String, String>();
	final Map<String, String> parameters = new HashMap<String, String>();
	final Map<String, Object> attributes = new HashMap<String, Object>();
	final List<Cookie> requestCookies = new ArrayList<Cookie>();
	final List<Cookie> responseCookies = new ArrayList<Cookie>();

	HttpServletRequest request() {
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class}, (p, m, a) -> null);
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "getHeader": return headers.get(a[0]);
				case "getParameter": return parameters.get(a[0]);
				case "getParameterMap": return parameters;
				case "getCookies": return requestCookies.toArray(new Cookie[0]);
				case "getAttribute": return attributes.get(a[0]);
				case "setAttribute": return attributes.put((String) a[0], a[1]);
				case "getSession": return session;
				default: return null;
			}
		});
	}

	HttpServletResponse response() {
		return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
			if (m.getName().equals("addCookie")) {
				responseCookies.add((Cookie) a[0]);
			}
			return null;
		});
	}

	/** Validates a sign-in by this user on the session with this xsid (none: null); returns the new session cookie, or null. */
	String signIn(String xsid, String user, String password) throws Exception {
		if (xsid != null) {
			requestCookies.add(new Cookie("EBSDB", xsid));
		}
		headers.put("Authorization", "Basic " + oracle.apps.fnd.security.Base64.encode(user + ":" + password));
		new AppsSession(request(), response(), null).validate();
		return responseCookies.isEmpty() ? null : responseCookies.get(responseCookies.size() - 1).getValue();
	}

	String userOf(String xsid) {
		return db.find("fnd_user", "user_id", db.session(xsid).get("user_id")).get("user_name");
	}

	String newSession(String userName) {
		return db.createSession(db.find("fnd_user", "user_name", userName).get("user_id"), "US").get("xsid");
	}

	@Test
	public void sameUserOnAValidSessionKeepsIt() throws Exception {
		String xsid = newSession("JSMITH");
		assertNull(signIn(xsid, "JSMITH", "welcome1"));
		assertEquals("VALID", db.sessionStatus(db.session(xsid)));
	}

	@Test
	public void anotherUserDisconnectsTheSessionAndGetsANewOne() throws Exception {
		String xsid = newSession("JSMITH");
		String created = signIn(xsid, "SYSADMIN", "sysadmin");
		assertEquals("INVALID", db.sessionStatus(db.session(xsid)));
		assertEquals("SYSADMIN", userOf(created));
		assertEquals("VALID", db.sessionStatus(db.session(created)));
	}

	@Test
	public void anExpiredSessionOfTheSameUserIsResetToANewXsid() throws Exception {
		Map<String, String> expired = db.createSession("1001", "US");
		expired.put("last_connect", "0");
		String old = expired.get("xsid");
		String reset = signIn(old, "JSMITH", "welcome1");
		assertNotEquals(old, reset);
		assertEquals(expired, db.session(reset));
		assertEquals("VALID", db.sessionStatus(expired));
	}

	@Test
	public void aGuestSessionIsUpgraded() throws Exception {
		String created = signIn(newSession("GUEST"), "JSMITH", "welcome1");
		assertEquals("JSMITH", userOf(created));
	}

	@Test
	public void encodedCredentialsWorkLikeTheHeader() throws Exception {
		parameters.put("pEncodedCred", oracle.apps.fnd.security.Base64.encode("JSMITH:welcome1"));
		new AppsSession(request(), response(), null).validate();
		assertEquals("JSMITH", userOf(responseCookies.get(responseCookies.size() - 1).getValue()));
	}

	@Test(expected = AppsSession.AppsSessionException.class)
	public void aWrongPasswordIsRefused() throws Exception {
		signIn(null, "JSMITH", "wrong");
	}

	@Test
	public void noCredentialsLeaveTheSessionAlone() throws Exception {
		new AppsSession(request(), response(), null).validate();
		assertNotNull(attributes.get("ICX_SESSION_ID"));
		assertEquals("GUEST", userOf((String) attributes.get("ICX_SESSION_ID")));
	}
}
