/*
 * Runs AppsSession.validate against the shared EbsDatabase instance, with a ServletFixture that
 * supplies request cookies, headers and parameters and collects response cookies and request
 * attributes. Each test opens its own ICX session rows through createSession or the helpers, then
 * checks the session's status and owner in the database. The database is one instance per JVM, so
 * rows and users added by one test stay visible to the tests that run after it.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;

import xxas.stubs.EbsDatabase;

/** The branches of AppsSession.validate that sign-in and sign-up rest on, against the EBS stand-in. */
public class AppsSessionTest {

	final EbsDatabase db = EbsDatabase.get();
	final ServletFixture http = new ServletFixture();

	/** Validates a sign-in by this user on the session with this xsid (none: null); returns the new session cookie, or null. */
	String signIn(String xsid, String user, String password) throws Exception {
		if (xsid != null) {
			http.requestCookies.add(new Cookie("EBSDB", xsid));
		}
		http.headers.put("Authorization", "Basic " + oracle.apps.fnd.security.Base64.encode(user + ":" + password));
		new AppsSession(http.request(), http.response(), null).validate();
		// Takes the value of the last cookie the response set, whatever its name; null means
		// validate set no cookie, which the first test reads as the session being kept.
		return http.responseCookies.isEmpty() ? null : http.responseCookies.get(http.responseCookies.size() - 1).getValue();
	}

	String userOf(String xsid) {
		// Maps xsid to icx_sessions.user_id to fnd_user.user_name; an xsid with no session row
		// makes db.session return null and this line throw NullPointerException.
		return db.find("fnd_user", "user_id", db.session(xsid).get("user_id")).get("user_name");
	}

	String newSession(String userName) {
		// A fresh row has last_connect set to now, so it reads VALID until it has been idle for
		// longer than ICX_SESSION_TIMEOUT minutes.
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
		// The returned map is the row stored in icx_sessions, so this edits the table. With
		// last_connect 0 the idle time equals the current epoch millis, far beyond any timeout, so
		// sessionStatus gives EXPIRED.
		expired.put("last_connect", "0");
		String old = expired.get("xsid");
		String reset = signIn(old, "JSMITH", "welcome1");
		assertNotEquals(old, reset);
		// Equality with the same row map expects validate to give the existing row a new xsid
		// rather than insert a second row.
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
		// a password may hold a colon
		Map<String, String> user = new HashMap<String, String>(db.find("fnd_user", "user_name", "JSMITH"));
		user.put("user_id", "1099");
		user.put("user_name", "JCOLON");
		user.put("password", "wel:come1");
		db.insert("fnd_user", user);
		// Credentials go in as a request parameter without a Basic header, and the password holds
		// a colon, so the test expects the split at the first colon only.
		http.parameters.put("pEncodedCred", oracle.apps.fnd.security.Base64.encode("JCOLON:wel:come1"));
		new AppsSession(http.request(), http.response(), null).validate();
		assertEquals("JCOLON", userOf(http.responseCookies.get(http.responseCookies.size() - 1).getValue()));
	}

	@Test
	public void sessionTokensStayOutOfTheLog() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Logging is switched on just for this test and cleared in finally, so other tests keep
		// their log level and System.err.
		System.setProperty("ebs.log.level", "1");
		System.setErr(new PrintStream(log, true));
		try {
			String guest = newSession("GUEST");
			String created = signIn(guest, "JSMITH", "welcome1");
			assertTrue(log.toString().contains("AppsSession.validate"));
			// The xsid itself is the failure message, so a failure shows which token leaked.
			assertFalse(guest, log.toString().contains(guest));
			assertFalse(created, log.toString().contains(created));
		} finally {
			System.setErr(err);
			System.clearProperty("ebs.log.level");
		}
	}

	@Test
	public void noCredentialsLeaveTheSessionAlone() throws Exception {
		// With no cookie, header or parameter, validate is expected to leave a GUEST session's
		// xsid in the ICX_SESSION_ID request attribute.
		new AppsSession(http.request(), http.response(), null).validate();
		assertNotNull(http.attributes.get("ICX_SESSION_ID"));
		assertEquals("GUEST", userOf((String) http.attributes.get("ICX_SESSION_ID")));
	}
}
