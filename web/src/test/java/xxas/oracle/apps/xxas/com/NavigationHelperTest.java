/*
 * Drives the navigation helper page in-process through the servlet, using a ServletFixture that
 * carries the session cookie and request parameters. It checks the redirect each context type
 * produces, the values written to the session's attribute table, the refusal messages written to
 * the body, and the text the application module testers print. A session is created for each test
 * instance. navigate reuses the one fixture, so a test that navigates twice must reset the
 * redirect itself.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;

import oracle.apps.fnd.common.WebAppsContext;
import oracle.apps.fnd.framework.server.OADBTransaction;
import xxas.stubs.EbsDatabase;
import xxas.stubs.OAServlet;

/** Secured navigation through OA.jsp's page runtime, a context type a case, and the AM testers. */
public class NavigationHelperTest {

	final EbsDatabase db = EbsDatabase.get();
	/**
	 * The session map supplies the xsid used as the cookie value and encryption key, and the
	 * session_id used to look up stored attributes.
	 */
	final Map<String, String> session = db.createSession("1001", "US");
	final ServletFixture http = new ServletFixture();

	/** Runs NavigationHelperPG as JSMITH with these parameters (name, value, ...); returns the redirect. */
	String navigate(String... parameters) throws Exception {
		// Cookies and parameters pile up on the shared fixture. A second call in one test keeps
		// every parameter it does not overwrite.
		http.requestCookies.add(new Cookie("EBSDB", session.get("xsid")));
		http.parameters.put("page", "/xxas/oracle/apps/xxas/com/webui/NavigationHelperPG");
		// Parameters come as name-value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < parameters.length; i += 2) {
			http.parameters.put(parameters[i], parameters[i + 1]);
		}
		new OAServlet().service(http.request(), http.response());
		// Stays null when the page writes an error instead of redirecting.
		return http.redirect;
	}

	String encrypted(String key, String value) {
		// Builds a parameter as the redirect should carry it: "{!!" followed by the value
		// encrypted under the key, then URL-encoded. The tests can then compare whole URLs as
		// strings.
		return URLEncoder.encode("{!!" + new OADBTransaction(new WebAppsContext()).encrypt(key, value), StandardCharsets.UTF_8);
	}

	String sessionValue(String name) {
		// Scans every attribute row and returns the first value for this session and name, or null
		// if none matches.
		for (Map<String, String> row : db.table("icx_session_attributes")) {
			if (row.get("session_id").equals(session.get("session_id")) && row.get("name").equals(name)) {
				return row.get("value");
			}
		}
		return null;
	}

	@Test
	public void noneForwardsToTheFunctionWithItsParameters() throws Exception {
		// With no pContextType the redirect names the function and adds pAMETranType and
		// pCalledFrom; the primary key does not appear in it.
		assertEquals("/OA_HTML/OA.jsp?OAFunc=HR_PERSONAL_INFO_SS&pAMETranType=SSHRMS&pCalledFrom=HR_PERSONAL_INFO_SS",
				navigate("pSecuringFunction", "XXAS_SEC_PERSON", "pNavigateTo", "HR_PERSONAL_INFO_SS", "pPrimaryKey1Value", "502"));
	}

	@Test
	public void sshrNavigationCarriesThePersonOfTheAssignment() throws Exception {
		String url = navigate("pSecuringFunction", "XXAS_SEC_ASSIGNMENT", "pNavigateTo", "HR_PERSONAL_INFO_SS", "pContextType", "SSHRNAV",
				"pPrimaryKey1Value", "6502");
		// The redirect's values are encrypted under the session's xsid, so the expected values
		// must use the same key.
		String xsid = session.get("xsid");
		assertEquals("/OA_HTML/OA.jsp?OAFunc=HR_PERSONAL_INFO_SS&HR_RESET_HEADER=YES&pAMETranType=SSHRMS&pAsgId=" + encrypted(xsid, "6502")
				+ "&pAssignmentId=" + encrypted(xsid, "6502") + "&pCalledFrom=HR_PERSONAL_INFO_SS&pPersonId=" + encrypted(xsid, "502"), url);
		// The assignment 6502 resolves to person 502. Both are also stored unencrypted as session
		// attributes under their p-prefixed names.
		assertEquals("502", sessionValue("pPersonId"));
		assertEquals("6502", sessionValue("pAssignmentId"));
	}

	@Test
	public void sshrPerformsTheSelectedAction() throws Exception {
		String url = navigate("pSecuringFunction", "XXAS_SEC_PERSON", "pNavigateTo", "HR_PERSONAL_INFO_SS", "pContextType", "SSHR", "pPrimaryKey1Value", "502");
		// java.sql.Date prints as yyyy-mm-dd, giving today's date in the JVM's time zone.
		assertEquals("/OA_HTML/OA.jsp?OAFunc=HR_PERSONAL_INFO_SS&pCalledFrom=E&pEffectiveDate=" + new java.sql.Date(System.currentTimeMillis()), url);
		// The prompt of the selected action is left in the session for the target page.
		assertEquals("Personal Information", sessionValue("SelFunctionPrompt"));
	}

	@Test
	public void sshrActionWithAnEffectiveDateGoesToTheEffectiveDatePage() throws Exception {
		// This action goes to PQH_SS_EFFDATE instead of itself, carrying the assignment's start
		// date, the assignment and the person, each encrypted.
		String url = navigate("pSecuringFunction", "XXAS_SEC_PERSON", "pNavigateTo", "HR_CHANGE_PAY_SS", "pContextType", "SSHR", "pPrimaryKey1Value", "502");
		String xsid = session.get("xsid");
		assertEquals("/OA_HTML/OA.jsp?OAFunc=PQH_SS_EFFDATE&pAssignStartDate=" + encrypted(xsid, "2020-04-01")
				+ "&pAssignmentId=" + encrypted(xsid, "6502") + "&pPersonId=" + encrypted(xsid, "502"), url);
	}

	@Test
	public void talentProfileCarriesThePersonEncryptedForTalentManagement() throws Exception {
		// Talent profile encrypts under the fixed key __tm_person__ instead of the xsid, and its
		// value has no "{!!" prefix.
		assertEquals("/OA_HTML/OA.jsp?OAFunc=PER_TALENT_PROFILE&personId=" + URLEncoder.encode(
				new OADBTransaction(new WebAppsContext()).encrypt("__tm_person__", "502"), StandardCharsets.UTF_8),
				navigate("pSecuringFunction", "XXAS_SEC_PERSON", "pNavigateTo", "PER_TALENT_PROFILE", "pContextType", "TP", "pPrimaryKey1Value", "502"));
	}

	@Test
	public void formContextsGoToTheFormDestination() throws Exception {
		// Formatted as yyyy/MM/dd to match P_EFFECTIVE_DATE inside the form destination.
		String date = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
		// formDest joins the upper-cased pRespApp and pRespKey, UK_SECURITY and the form name with
		// colons. Only this PERWSHRG context adds the person id and effective date after the form.
		assertEquals("/OA_HTML/RF.jsp?formDest=" + URLEncoder.encode("form:PER:US_HRMS_MANAGER:UK_SECURITY:PERWSHRG:P_PERSON_ID=502 P_EFFECTIVE_DATE=" + date, StandardCharsets.UTF_8),
				navigate("pSecuringFunction", "XXAS_SEC_PERSON", "pNavigateTo", "PERWSHRG", "pContextType", "PERWSHRG", "pPrimaryKey1Value", "502",
						"pRespKey", "us_hrms_manager", "pRespApp", "per"));
		// Reset because navigate reuses the fixture. The second call's parameters overwrite every
		// name the first call set.
		http.redirect = null;
		assertEquals("/OA_HTML/RF.jsp?formDest=" + URLEncoder.encode("form:PER:R:UK_SECURITY:PER_ASSIGNMENT_FORM", StandardCharsets.UTF_8),
				navigate("pSecuringFunction", "XXAS_SEC_ASSIGNMENT", "pNavigateTo", "PER_ASSIGNMENT_FORM", "pContextType", "FORM", "pPrimaryKey1Value", "6502",
						"pRespKey", "r", "pRespApp", "per"));
	}

	@Test
	public void customContextKeepsThePersonInTheSession() throws Exception {
		// the function's pDestination is where a custom context goes
		assertEquals("/OA_HTML/OA.jsp?OAFunc=HR_LOA_SS&pProcessName=HR_LOA_JSP_PRC",
				navigate("pSecuringFunction", "XXAS_SEC_PERSON", "pNavigateTo", "XXAS_ABSENCES_SS", "pContextType", "CUSTOM", "pPrimaryKey1Value", "502"));
		// A custom context stores the person and assignment under names without the p prefix.
		assertEquals("502", sessionValue("PersonId"));
		assertEquals("6502", sessionValue("AssignmentId"));
	}

	@Test
	public void navigationRefusals() throws Exception {
		// Each row holds the expected message, pSecuringFunction, pNavigateTo, pContextType and
		// pPrimaryKey1Value. A null means that parameter is not sent at all.
		String[][] cases = {
				{"You do not have access to XXAS_SEC_PERSON for the record 501.", "XXAS_SEC_PERSON", "HR_PERSONAL_INFO_SS", "NONE", "501"},
				{"No securing function was given (pSecuringFunction).", null, "HR_PERSONAL_INFO_SS", "NONE", "502"},
				{"No function to navigate to was given (pNavigateTo).", "XXAS_SEC_PERSON", null, "NONE", "502"},
				{"The action XXAS_CUSTOM_PAGE is not available for the record 502.", "XXAS_SEC_PERSON", "XXAS_CUSTOM_PAGE", "SSHR", "502"}};
		for (String[] c : cases) {
			// A fresh fixture per case, so no parameter, cookie or redirect from an earlier case
			// carries over.
			ServletFixture fixture = new ServletFixture();
			fixture.requestCookies.add(new Cookie("EBSDB", session.get("xsid")));
			fixture.parameters.put("page", "/xxas/oracle/apps/xxas/com/webui/NavigationHelperPG");
			fixture.parameters.put("pContextType", c[3]);
			fixture.parameters.put("pPrimaryKey1Value", c[4]);
			if (c[1] != null) fixture.parameters.put("pSecuringFunction", c[1]);
			if (c[2] != null) fixture.parameters.put("pNavigateTo", c[2]);
			new OAServlet().service(fixture.request(), fixture.response());
			// Each refusal writes "Error: " and its message to the body and does not redirect.
			assertNull(c[0], fixture.redirect);
			assertTrue(fixture.body.toString(), fixture.body.toString().contains("Error: " + c[0]));
		}
	}

	@Test
	public void amTestersPrintTheirModules() throws Exception {
		// System.out goes to a buffer and is restored in finally, so a main that throws does not
		// leave later output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// Each main is called with null arguments and prints the class of the application
			// module it creates.
			xxas.oracle.apps.xxas.emp.server.EmployeeCenterAMImpl.main(null);
			xxas.oracle.apps.xxas.org.server.OrganizationChartAMImpl.main(null);
			xxas.oracle.apps.xxas.com.server.NavigationHelperAMImpl.main(null);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("application module xxas.oracle.apps.xxas.emp.server.EmployeeCenterAMImpl"));
		assertTrue(text, text.contains("application module xxas.oracle.apps.xxas.org.server.OrganizationChartAMImpl"));
		// The navigation helper's line is also checked for its superclass, printed in parentheses.
		assertTrue(text, text.contains("application module xxas.oracle.apps.xxas.com.server.NavigationHelperAMImpl (oracle.apps.per.selfservice.arch.server.PerOAApplicationModuleImpl)"));
	}
}
