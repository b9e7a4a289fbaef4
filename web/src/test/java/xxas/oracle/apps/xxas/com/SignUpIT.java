/*
 * Signs up new users over HTTP with a captcha token header. It checks that the answer carries a
 * working session cookie and that the stored credentials sign in. It also checks that an
 * unverified token or a taken username is refused with 400.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sign up with a captcha token. */
public class SignUpIT {

	/**
	 * Header that carries the captcha token to be verified.
	 */
	static final String TOKEN = "X-Com-ApplaudSolutions-reCaptcha-Token";

	@Test
	public void signUpCreatesTheUserAndSignsIn() throws Exception {
		// a password may hold a colon
		Http signUp = Http.post("/webservices/SignUp", "{\"username\":\"newcomer\",\"password\":\"se:cret1\"}", TOKEN, "captcha-token-1");
		assertEquals(200, signUp.status);
		Http session = Http.post("/webservices/SignIn", "{}", "Cookie", SignInIT.COOKIE + "=" + signUp.cookie(SignInIT.COOKIE));
		// The username is stored upper-cased, as the session reports it.
		assertTrue(session.text(), session.text().contains("\"userName\":\"NEWCOMER\""));
		// The colon survives in Basic credentials because only the first colon separates user from
		// password.
		assertEquals(200, Http.post("/webservices/SignIn", "{}", "Authorization", Http.basic("NEWCOMER", "se:cret1")).status);
	}

	@Test
	public void signUpRefusals() throws Exception {
		// the captcha service never issued captcha-token-9
		Http bad = Http.post("/webservices/SignUp", "{\"username\":\"another\",\"password\":\"p\"}", TOKEN, "captcha-token-9");
		assertEquals(400, bad.status);
		assertTrue(bad.text(), bad.text().contains("The captcha could not be verified."));
		// The name check ignores case: a lower-case name collides with an existing upper-case one.
		Http taken = Http.post("/webservices/SignUp", "{\"username\":\"jsmith\",\"password\":\"p\"}", TOKEN, "captcha-token-2");
		assertEquals(400, taken.status);
		assertTrue(taken.text(), taken.text().contains("The username JSMITH is already taken."));
	}
}
