/*
 * Over HTTP, signs a user in with Basic credentials and follows the session cookie through the
 * token service, a repeat sign-in by cookie alone, and the clearing service. Further tests check
 * refusals for bad credentials, bad input and other methods, and the language, device and
 * two-factor variants. The steps of the first test depend on their order: the final 401 holds only
 * after the session is cleared.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sign in, the session token, the end of a session, through the mapped servlets. */
public class SignInIT {

	/**
	 * Session cookie name, also used by other tests that send a session back.
	 */
	static final String COOKIE = "EBSDB";

	@Test
	public void signInOpensASessionThatTokenShowsAndClearEnds() throws Exception {
		Http signIn = Http.post("/webservices/SignIn", "{}", "Authorization", Http.basic("JSMITH", "welcome1"));
		assertEquals(200, signIn.status);
		String xsid = signIn.cookie(COOKIE);
		assertNotNull(xsid);

		Http token = Http.call("GET", "/webservices/SessionToken", null, "Cookie", COOKIE + "=" + xsid);
		assertEquals(200, token.status);
		// The token service answers the cookie pair itself, as name=value.
		assertEquals(COOKIE + "=" + xsid, token.text());

		// the session is JSMITH's and valid: a sign-in on it without credentials answers its user
		Http again = Http.post("/webservices/SignIn", "{}", "Cookie", COOKIE + "=" + xsid);
		assertEquals(200, again.status);
		assertTrue(again.text(), again.text().contains("\"userName\":\"JSMITH\""));

		// Clearing takes the session as a query parameter, not as a cookie.
		assertEquals(200, Http.call("GET", "/webservices/SessionClear?" + COOKIE + "=" + xsid, null).status);
		Http cleared = Http.post("/webservices/SignIn", "{}", "Cookie", COOKIE + "=" + xsid);
		// Once cleared, the cookie no longer signs in, and the answer carries the Basic challenge.
		assertEquals(401, cleared.status);
		assertEquals("Basic realm=\"Applications Logon\"", cleared.header("WWW-Authenticate"));
	}

	@Test
	public void signInRefusals() throws Exception {
		Http wrong = Http.post("/webservices/SignIn", "{}", "Authorization", Http.basic("JSMITH", "nope"));
		assertEquals(401, wrong.status);
		assertTrue(wrong.text(), wrong.text().contains("The username and password combination is invalid."));

		Http none = Http.post("/webservices/SignIn", "{}");
		assertEquals(401, none.status);
		assertEquals("Basic realm=\"Applications Logon\"", none.header("WWW-Authenticate"));

		// A Basic header that is not valid Base64 gets 400, while an empty password gets 401.
		assertEquals(400, Http.post("/webservices/SignIn", "{}", "Authorization", "Basic %%%").status);
		assertEquals(401, Http.post("/webservices/SignIn", "{}", "Authorization", Http.basic("JSMITH", "")).status);

		// An unknown language is refused with 400 even with valid credentials.
		Http language = Http.post("/webservices/SignIn", "{\"language\":\"XX\"}", "Authorization", Http.basic("JSMITH", "welcome1"));
		assertEquals(400, language.status);
		assertTrue(language.text(), language.text().contains("The language XX is not installed."));

		// Only POST is accepted; GET, PUT and DELETE each get 405 with Allow: POST.
		for (String method : new String[] {"GET", "PUT", "DELETE"}) {
			Http refused = Http.call(method, "/webservices/SignIn", null);
			assertEquals(method, 405, refused.status);
			assertEquals("POST", refused.header("Allow"));
		}
	}

	@Test
	public void signInInAnInstalledLanguageAndWithTwoFactors() throws Exception {
		Http french = Http.post("/webservices/SignIn", "{\"language\":\"F\"}", "Authorization", Http.basic("JSMITH", "welcome1"));
		assertEquals(200, french.status);
		Http again = Http.post("/webservices/SignIn", "{}", "Cookie", COOKIE + "=" + french.cookie(COOKIE));
		// The chosen language stays with the session and is reported by a cookie-only sign-in.
		assertTrue(again.text(), again.text().contains("\"language\":\"F\""));

		// the Android app's cookie is SameSite=None, so Secure, also over plain HTTP
		Http android = Http.post("/webservices/SignIn", "{}", "Authorization", Http.basic("JSMITH", "welcome1"), "X-Com-ApplaudSolutions-Device", "{\"device\":\"android\"}");
		// Only the last Set-Cookie is checked, so the session cookie must be the final one added.
		assertTrue(android.setCookies.toString(), android.setCookies.get(android.setCookies.size() - 1).endsWith("; SameSite=None; Secure"));

		Http twoFactors = Http.post("/webservices/SignIn", "{}", "Authorization", Http.basic("MJONES", "welcome2"));
		assertEquals(200, twoFactors.status);
		// For this second user the sign-in still answers 200, but flags multi-factor and points to
		// the verification page.
		assertTrue(twoFactors.text(), twoFactors.text().contains("\"isMultiFactorAuth\":true,\"redirect\":\"/OA_HTML/xxas/verify.html\""));
	}
}
