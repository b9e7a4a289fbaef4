/*
 * Over HTTP, signs in to get a session cookie, then requests the navigation helper page through
 * OA.jsp with the OLM context. It expects a 302 whose Location ends with the learner function in
 * manager mode.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** OA.jsp, as the stand-in's web fragment registers it in the started web module. */
public class OAPageIT {

	@Test
	public void navigationHelperPageForwardsOverHttp() throws Exception {
		// The session value is read from the sign-in answer's cookie and sent back as a Cookie
		// header.
		String xsid = Http.post("/webservices/SignIn", "{}", "Authorization", Http.basic("JSMITH", "welcome1")).cookie(SignInIT.COOKIE);
		Http page = Http.call("GET", "/OA_HTML/OA.jsp?page=/xxas/oracle/apps/xxas/com/webui/NavigationHelperPG&pSecuringFunction=XXAS_SEC_PERSON"
				+ "&pNavigateTo=OTA_LEARNER_MGR&pContextType=OLM&pPrimaryKey1Value=502", null, "Cookie", SignInIT.COOKIE + "=" + xsid);
		assertEquals(302, page.status);
		assertTrue(page.header("Location"), page.header("Location").endsWith("/OA_HTML/OA.jsp?OAFunc=OTA_LEARNER_MGR&pLearnerMode=MANAGER"));
	}
}
