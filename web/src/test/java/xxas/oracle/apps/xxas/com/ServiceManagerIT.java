/*
 * Exercises the XML, XML-in-BLOB, file download and file upload JSPs over HTTP. It covers Basic
 * credentials, credentials sent as a parameter, an open service that needs none, and the 401
 * answer with and without its challenge header. The upload test stores files and reads them back
 * through the download JSP, so its steps depend on each other.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** ServiceManager's XML, XML-as-BLOB, download and upload services, through their JSPs. */
public class ServiceManagerIT {

	/**
	 * Basic Authorization value shared by every authenticated call.
	 */
	static final String JSMITH = Http.basic("JSMITH", "welcome1");

	@Test
	public void xmlServiceAnswersTheAuthorisedCaller() throws Exception {
		Http people = Http.call("GET", "/OA_HTML/xxas/XxasXmlService.jsp?pSrvName=QueryPeople", null, "Authorization", JSMITH);
		assertEquals(200, people.status);
		// startsWith allows a charset parameter after the media type.
		assertTrue(people.header("Content-Type").startsWith("text/xml"));
		assertTrue(people.text(), people.text().startsWith("<people><person><name>Ada Lovelace</name>"));
		// a parameter's text goes to the service whole, whatever XML it holds
		Http note = Http.call("GET", "/OA_HTML/xxas/XxasXmlService.jsp?pSrvName=QueryPeople&pNote=a%5Bi%5D%5D%3E0", null, "Authorization", JSMITH);
		// The percent-encoded note holds characters that are special in XML; the service must
		// still answer the people document.
		assertTrue(note.text(), note.text().startsWith("<people>"));

		// No credentials at all: Queryi18n answers anyone.
		Http open = Http.call("GET", "/OA_HTML/xxas/XxasXmlService.jsp?pSrvName=Queryi18n", null);
		assertEquals(200, open.status);
		assertTrue(open.text(), open.text().contains("<msg name=\"SIGN_IN\">Sign In</msg>"));
	}

	@Test
	public void xmlServiceRefusesTheUnauthorised() throws Exception {
		Http refused = Http.call("GET", "/OA_HTML/xxas/XxasXmlService.jsp?pSrvName=QueryPeople", null);
		// A protected service called without credentials answers 401 with a Basic challenge and an
		// empty body.
		assertEquals(401, refused.status);
		assertEquals("Basic realm=\"Applications Logon\"", refused.header("WWW-Authenticate"));
		assertEquals("", refused.text().trim());

		// The header value N suppresses the challenge: status 200, no WWW-Authenticate and still
		// an empty body.
		Http quiet = Http.call("GET", "/OA_HTML/xxas/XxasXmlService.jsp?pSrvName=QueryPeople", null, "X-Com-ApplaudSolutions-401", "N");
		assertEquals(200, quiet.status);
		assertNull(quiet.header("WWW-Authenticate"));
		assertEquals("", quiet.text().trim());

		// the encoded credentials of the parameter work like the header
		String encoded = java.util.Base64.getEncoder().encodeToString("JSMITH:welcome1".getBytes(StandardCharsets.UTF_8));
		assertTrue(Http.call("GET", "/OA_HTML/xxas/XxasXmlService.jsp?pSrvName=QueryPeople&pEncodedCred=" + encoded, null).text().contains("<people>"));
		// encoded credentials without a password are none: the open service still answers
		String userOnly = java.util.Base64.getEncoder().encodeToString("JSMITH".getBytes(StandardCharsets.UTF_8));
		assertTrue(Http.call("GET", "/OA_HTML/xxas/XxasXmlService.jsp?pSrvName=Queryi18n&pEncodedCred=" + userOnly, null).text().contains("<msg name="));
	}

	@Test
	public void xmlBlobServiceAnswersTheXmlOrTheAuthError() throws Exception {
		Http people = Http.call("GET", "/OA_HTML/xxas/XxasXmlBlobService.jsp?pSrvName=QueryPeople", null, "Authorization", JSMITH);
		assertTrue(people.text(), people.text().startsWith("<people>"));
		Http failed = Http.call("GET", "/OA_HTML/xxas/XxasXmlBlobService.jsp?pSrvName=QueryPeople", null, "Authorization", Http.basic("JSMITH", "bad"));
		// The BLOB variant reports a failed login as an XML error document in its body.
		assertEquals("<error><message>The username and password combination is invalid.</message></error>", failed.text());
	}

	@Test
	public void downloadAnswersTheStoredFile() throws Exception {
		Http file = Http.call("GET", "/OA_HTML/xxas/XxasBlobQuery.jsp?pSrvName=GetFile&pFileName=policy.txt", null, "Authorization", JSMITH);
		assertEquals(200, file.status);
		assertEquals("text/plain", file.header("Content-Type"));
		assertEquals("inline; filename=\"policy.txt\"", file.header("Content-Disposition"));
		// The stored text is 31 characters plus its newline, hence a length of 32.
		assertEquals("32", file.header("Content-Length"));
		assertEquals("Holiday policy: 25 days a year.\n", file.text());
		// The same download without credentials is refused.
		assertEquals(401, Http.call("GET", "/OA_HTML/xxas/XxasBlobQuery.jsp?pSrvName=GetFile&pFileName=policy.txt", null).status);
	}

	@Test
	public void uploadStoresMultipartAndBase64Data() throws Exception {
		// The bytes include 0 and 255, which a text conversion along the way would alter; the
		// seven bytes give length="7".
		byte[] data = {'p', 'n', 'g', 0, 1, 2, (byte) 255};
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Multipart body built by hand: part headers, a blank line, the raw bytes, then the
		// closing boundary ending in --.
		body.write(("--XXBOUNDARY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"logo.png\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write("\r\n--XXBOUNDARY--\r\n".getBytes(StandardCharsets.UTF_8));
		// pMimeType sets the stored type; the part's own octet-stream type is not what the
		// download returns.
		Http multipart = Http.call("POST", "/OA_HTML/xxas/XxasBlobUpdate.jsp?pSrvName=PutFile&pFileName=logo.png&pMimeType=image/png",
				body.toByteArray(), "Authorization", JSMITH, "Content-Type", "multipart/form-data; boundary=XXBOUNDARY");
		assertTrue(multipart.text(), multipart.text().contains("<stored fileName=\"logo.png\" mimeType=\"image/png\" length=\"7\"/>"));
		Http logo = Http.call("GET", "/OA_HTML/xxas/XxasBlobQuery.jsp?pSrvName=GetFile&pFileName=logo.png", null, "Authorization", JSMITH);
		assertArrayEquals(data, logo.body);
		assertEquals("image/png", logo.header("Content-Type"));

		// Second upload path: a form-encoded pBase64Data field with no pMimeType. The text "a
		// note" is 6 bytes, hence length="6".
		Http base64 = Http.post("/OA_HTML/xxas/XxasBlobUpdate.jsp?pSrvName=PutFile&pFileName=note.txt",
				"pBase64Data=" + java.util.Base64.getEncoder().encodeToString("a note".getBytes(StandardCharsets.UTF_8)),
				"Authorization", JSMITH, "Content-Type", "application/x-www-form-urlencoded");
		assertTrue(base64.text(), base64.text().contains("length=\"6\""));
		assertEquals("a note", Http.call("GET", "/OA_HTML/xxas/XxasBlobQuery.jsp?pSrvName=GetFile&pFileName=note.txt", null, "Authorization", JSMITH).text());

		// without a user nothing is stored
		Http refused = Http.post("/OA_HTML/xxas/XxasBlobUpdate.jsp?pSrvName=PutFile&pFileName=anonymous.txt", "pBase64Data=YQ==",
				"Content-Type", "application/x-www-form-urlencoded");
		assertEquals(401, refused.status);
		// Even an authenticated read of that name gets 401, since nothing was stored under it.
		assertEquals(401, Http.call("GET", "/OA_HTML/xxas/XxasBlobQuery.jsp?pSrvName=GetFile&pFileName=anonymous.txt", null, "Authorization", JSMITH).status);
	}
}
