package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import xxas.stubs.AppsLoginServlet;
import xxas.stubs.EbsDatabase;

/** SignIn in SSO mode: its session comes through XxasSsoLogin, else from the standard login. */
public class SsoSignInTest {

	final EbsDatabase db = EbsDatabase.get();
	Server server;
	String base;
	String ssoLoginUrl;

	@Before
	public void start() throws Exception {
		server = new Server(new java.net.InetSocketAddress("localhost", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(SignIn.class, "/webservices/SignIn");
		context.addServlet(XxasSsoLogin.class, "/webservices/XxasSsoLogin");
		context.addServlet(AppsLoginServlet.class, "/OA_HTML/AppsLogin");
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + ((org.eclipse.jetty.server.ServerConnector) server.getConnectors()[0]).getLocalPort();
		ssoLoginUrl = profile("XXAS_SSO_LOGIN_URL").get("value");
		profile("APPS_SSO").put("value", "SSO_SDK");
	}

	@After
	public void stop() throws Exception {
		profile("APPS_SSO").put("value", "SSWA");
		profile("XXAS_SSO_LOGIN_URL").put("value", ssoLoginUrl);
		server.stop();
	}

	Map<String, String> profile(String name) {
		return db.find("fnd_profile_option_values", "profile_option_name", name);
	}

	/** Signs JSMITH in; returns the status and the last session cookie set. */
	String[] signIn() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + "/webservices/SignIn").openConnection();
		con.setRequestMethod("POST");
		con.setRequestProperty("Authorization", "Basic " + oracle.apps.fnd.security.Base64.encode("JSMITH:welcome1"));
		con.setDoOutput(true);
		con.getOutputStream().write("{}".getBytes());
		String cookie = null;
		for (int i = 1; con.getHeaderFieldKey(i) != null; i++) {
			if (con.getHeaderFieldKey(i).equals("Set-Cookie")) {
				cookie = con.getHeaderField(i).replaceAll("^EBSDB=([^;]*);.*$", "$1");
			}
		}
		return new String[] {Integer.toString(con.getResponseCode()), cookie};
	}

	@Test
	public void signInTakesTheSessionOfTheSsoLogin() throws Exception {
		profile("XXAS_SSO_LOGIN_URL").put("value", base);
		int sessions = db.table("icx_sessions").size();
		String[] signIn = signIn();
		assertEquals("200", signIn[0]);
		// the guest session of the request, then the one the login page opened: SignIn sets that one
		assertEquals(sessions + 2, db.table("icx_sessions").size());
		assertEquals(db.table("icx_sessions").get(sessions + 1).get("xsid"), signIn[1]);
		assertEquals("VALID", db.sessionStatus(db.session(signIn[1])));
	}

	@Test
	public void signInFallsBackToTheStandardLoginWithoutAnSsoCookie() throws Exception {
		profile("XXAS_SSO_LOGIN_URL").put("value", null);
		String[] signIn = signIn();
		assertEquals("200", signIn[0]);
		assertNotNull(db.session(signIn[1]));
		// with the SSO server out of reach, the sign-in fails instead
		profile("XXAS_SSO_LOGIN_URL").put("value", "http://localhost:1");
		assertEquals("500", signIn()[0]);
	}
}
