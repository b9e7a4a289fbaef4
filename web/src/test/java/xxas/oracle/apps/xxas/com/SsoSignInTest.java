package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import xxas.stubs.EbsDatabase;

/** SignIn in SSO mode: its session comes through XxasSsoLogin, else from the standard login. */
public class SsoSignInTest {

	final EbsDatabase db = EbsDatabase.get();
	Server server;
	String base;
	String ssoLoginUrl;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; the real one is read after start.
		server = new Server(new java.net.InetSocketAddress("localhost", 0));
		// the web module as deployed: its web.xml, and the stand-in jar's web fragment for the login page
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// The pattern comes from a system property set by the build.
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", System.getProperty("stubs.jar.pattern"));
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + ((org.eclipse.jetty.server.ServerConnector) server.getConnectors()[0]).getLocalPort();
		// The previous login URL is kept so that stop() can restore it; the profile rows outlive
		// this test.
		ssoLoginUrl = profile("XXAS_SSO_LOGIN_URL").get("value");
		// SSO_SDK is the setting that puts SignIn in SSO mode.
		profile("APPS_SSO").put("value", "SSO_SDK");
	}

	@After
	public void stop() throws Exception {
		// APPS_SSO goes back to SSWA whatever it was before start().
		profile("APPS_SSO").put("value", "SSWA");
		profile("XXAS_SSO_LOGIN_URL").put("value", ssoLoginUrl);
		server.stop();
	}

	Map<String, String> profile(String name) {
		return db.find("fnd_profile_option_values", "profile_option_name", name);
	}

	/** Signs JSMITH in. */
	Http signIn() throws Exception {
		return Http.post(base + "/webservices/SignIn", "{}", "Authorization", Http.basic("JSMITH", "welcome1"));
	}

	@Test
	public void signInTakesTheSessionOfTheSsoLogin() throws Exception {
		// The login URL points at this server, so SignIn's SSO call reaches this web module.
		profile("XXAS_SSO_LOGIN_URL").put("value", base);
		int sessions = db.table("icx_sessions").size();
		Http signIn = signIn();
		assertEquals(200, signIn.status);
		// the guest session of the request, then the one the login page opened: SignIn sets that one
		assertEquals(sessions + 2, db.table("icx_sessions").size());
		// Sessions are read in creation order: index sessions + 1 is the second new one.
		assertEquals(db.table("icx_sessions").get(sessions + 1).get("xsid"), signIn.cookie("EBSDB"));
		assertEquals("VALID", db.sessionStatus(db.session(signIn.cookie("EBSDB"))));
	}

	@Test
	public void signInFallsBackToTheStandardLoginWithoutAnSsoCookie() throws Exception {
		// With no login URL the standard login is used.
		profile("XXAS_SSO_LOGIN_URL").put("value", null);
		Http signIn = signIn();
		assertEquals(200, signIn.status);
		assertNotNull(db.session(signIn.cookie("EBSDB")));
		// with the SSO server out of reach, the sign-in fails instead
		profile("XXAS_SSO_LOGIN_URL").put("value", "http://localhost:1");
		assertEquals(500, signIn().status);
	}
}
