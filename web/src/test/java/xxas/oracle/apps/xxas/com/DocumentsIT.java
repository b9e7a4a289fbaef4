/*
 * Calls the org chart export and BI Publisher JSPs over HTTP through Http, signed in as JSMITH
 * with a Basic header. It checks status codes, Content-Type and Content-Disposition headers, and
 * then the content: diagram XML parts inside the docx and pptx zips, PDF text read with PDFBox,
 * and RTF and HTML text. The export tests count the files in the out directory under the appl.top
 * system property before and after the calls, to check which calls delete their output and which
 * keep it.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/** The org chart export and BI Publisher documents, through their JSPs. */
public class DocumentsIT {

	static final String JSMITH = Http.basic("JSMITH", "welcome1");
	/**
	 * OUT.list() returns null when this directory does not exist, and the tests that count files
	 * then fail with NullPointerException.
	 */
	static final File OUT = new File(System.getProperty("appl.top"), "xxas/1.0.1/out");

	/**
	 * Gives the named zip entry as UTF-8 text, or null when the zip has no such entry, in which
	 * case the calling contains throws NullPointerException.
	 */
	static String entry(byte[] zip, String name) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (e.getName().equals(name)) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	static Http export(String query) throws Exception {
		return Http.call("GET", "/OA_HTML/xxas/XxasOrgChartExport.jsp?pSrvName=QueryOrgChart&" + query, null, "Authorization", JSMITH);
	}

	@Test
	public void orgChartExportAsDocxAndPptx() throws Exception {
		int files = OUT.list().length;
		Http docx = export("pDocType=docx&pOrgChartType=simple&pSize=A4&pLandscape=Y&pMargins=NORMAL");
		assertEquals(200, docx.status);
		assertEquals("inline;filename=export.docx", docx.header("Content-Disposition"));
		assertTrue(entry(docx.body, "word/diagrams/data1.xml").contains("<a:t>Barbara Liskov</a:t>"));
		Http pptx = export("pDocType=pptx&pOrgChartType=NameandTitle&pSize=SCREEN4x3&pLandscape=Y&pMargins=NORMAL");
		assertEquals("application/vnd.openxmlformats-officedocument.presentationml.presentation", pptx.header("Content-Type"));
		assertTrue(entry(pptx.body, "ppt/diagrams/data1.xml").contains("<a:t>Grace Hopper</a:t>"));
		// the export deletes its files after the response has gone out
		for (int wait = 0; wait < 50 && OUT.list().length != files; wait++) {
			Thread.sleep(100);
		}
		assertEquals(files, OUT.list().length);
	}

	@Test
	public void orgChartExportBranches() throws Exception {
		int files = OUT.list().length;
		// Without pSize, pLandscape and pMargins the export is expected to fail with 500. Together
		// with the next assertion, the expected count of files + 2 means the failed call leaves no
		// files, while pRetainOutputFiles=Y keeps two.
		assertEquals(500, export("pDocType=docx&pOrgChartType=simple").status);
		assertEquals(200, export("pDocType=docx&pOrgChartType=picture&pSize=A4&pLandscape=N&pMargins=WIDE&pRetainOutputFiles=Y").status);
		assertEquals(files + 2, OUT.list().length);
	}

	static Http publish(String outputType) throws Exception {
		return Http.call("GET", "/OA_HTML/xxas/XxasBIPublisher.jsp?pSrvName=QueryPeople&pAppShortName=XXAS&pTemplateCode=XXAS_PEOPLE"
				+ "&pLanguage=en&pTerritory=US&pOutputType=" + outputType, null, "Authorization", JSMITH);
	}

	@Test
	public void biPublisherDocuments() throws Exception {
		Http pdf = publish("PDF");
		assertEquals("application/pdf", pdf.header("Content-Type"));
		try (PDDocument document = PDDocument.load(pdf.body)) {
			assertTrue(new PDFTextStripper().getText(document).contains("Alan Turing - Head of Research"));
		}
		Http rtf = publish("RTF");
		assertEquals("application/rtf", rtf.header("Content-Type"));
		assertTrue(rtf.text().startsWith("{\\rtf1") && rtf.text().contains("Charles Babbage"));
		Http html = publish("HTML");
		assertEquals("attachment; filename=export.html", html.header("Content-Disposition"));
		assertTrue(html.text().contains("<td>Ada Lovelace</td>"));
		// For XLS only the Content-Type is checked, not the body.
		assertEquals("application/vnd.ms-excel", publish("XLS").header("Content-Type"));
	}
}
