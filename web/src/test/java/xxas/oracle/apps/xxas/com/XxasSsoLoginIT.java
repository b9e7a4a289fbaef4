/*
 * Integration tests call the SSO login endpoint over HTTP with Basic credentials. A good login
 * must answer 200 and set a session cookie whose value works with the SignIn service, even under a
 * different Host header. Each bad request must answer 500 with its error text and set no cookie.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The SSO login servlet, through the EBS login page and Oracle Access Manager stand-in. */
public class XxasSsoLoginIT {

	/**
	 * The query parameter names the cookie the servlet must set, and the tests read that same name
	 * back.
	 */
	static final String PATH = "/webservices/XxasSsoLogin?icxSessionCookieName=" + SignInIT.COOKIE;

	@Test
	public void ssoLoginSetsTheIcxCookieOfTheUsersSession() throws Exception {
		Http sso = Http.call("GET", PATH, null, "Authorization", Http.basic("JSMITH", "welcome1"));
		assertEquals(200, sso.status);
		assertTrue(sso.text(), sso.text().contains("Validating Username & Password succeed!"));
		String xsid = sso.cookie(SignInIT.COOKIE);
		assertNotNull(xsid);
		// The session id must not be echoed in the page body.
		assertFalse(sso.text(), sso.text().contains(xsid));
		// An empty JSON body carrying only the cookie shows that the cookie maps to the JSMITH
		// session.
		Http session = Http.post("/webservices/SignIn", "{}", "Cookie", SignInIT.COOKIE + "=" + xsid);
		assertTrue(session.text(), session.text().contains("\"userName\":\"JSMITH\""));

		// reached by another name of the server (a proxy's), the login page is still this server's
		Http aliased = Http.call("GET", PATH, null, "Authorization", Http.basic("JSMITH", "welcome1"), "Host", "ebs.example.com");
		assertEquals(aliased.text(), 200, aliased.status);
		assertNotNull(aliased.cookie(SignInIT.COOKIE));
	}

	@Test
	public void ssoLoginErrorPaths() throws Exception {
		// Each row holds the path, the Authorization value or null, and the expected error text.
		String[][] cases = {
				{"/webservices/XxasSsoLogin", Http.basic("JSMITH", "welcome1"), "icxSessionCookieName parameter Missing"},
				{PATH, null, "Authorization Header Missing"},
				{PATH, Http.basic("JSMITH", "wrong"), "Redirect Location Not Found"}};
		for (String[] c : cases) {
			// A null Authorization value means the header is left out entirely.
			Http failed = c[1] == null ? Http.call("GET", c[0], null) : Http.call("GET", c[0], null, "Authorization", c[1]);
			assertEquals(c[2], 500, failed.status);
			assertTrue(failed.text(), failed.text().contains(c[2]));
			assertNull(failed.cookie(SignInIT.COOKIE));
		}
	}
}
