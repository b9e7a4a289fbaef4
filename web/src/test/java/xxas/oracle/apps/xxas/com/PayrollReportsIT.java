/*
 * Fetches payroll report PDFs from the template merger JSP as an authenticated user and checks
 * which sheets appear, in what order and with what data. text() extracts each page separately with
 * PDFBox, prefixes it with a page marker and collapses whitespace. A sheet can then be matched as
 * one line, and a missing page shows up as an absent marker.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/** The payroll report PDFs of TemplateMerger, through its JSP. */
public class PayrollReportsIT {

	/**
	 * The query carries reportCode and parameters; each call sends the same Basic credentials.
	 */
	static Http report(String query) throws Exception {
		return Http.call("GET", "/OA_HTML/xxas/XxasTemplateMerger.jsp?" + query, null, "Authorization", Http.basic("JSMITH", "welcome1"));
	}

	/** The pages' text, each page's starting with its number. */
	static String text(Http pdf) throws Exception {
		// Checking the status before parsing makes an error answer fail here, not inside
		// PDDocument.load.
		assertEquals(200, pdf.status);
		StringBuilder text = new StringBuilder();
		try (PDDocument document = PDDocument.load(pdf.body)) {
			PDFTextStripper stripper = new PDFTextStripper();
			// PDFTextStripper counts pages from 1. Setting start and end to the same page extracts
			// only that page.
			for (int page = 1; page <= document.getNumberOfPages(); page++) {
				stripper.setStartPage(page);
				stripper.setEndPage(page);
				text.append("[page ").append(page).append("] ").append(stripper.getText(document));
			}
		}
		// Every whitespace run, newlines included, becomes one space, so a page reads as a sheet
		// title, its column names, then its data row.
		return text.toString().replaceAll("\\s+", " ");
	}

	@Test
	public void p11dBeforeTwentyTwoMergesTheSheetsWithData() throws Exception {
		String text = text(report("reportCode=PERGBP11D&parameters=1021"));
		assertTrue(text, text.contains("[page 1] P11D Address Sheet EMPLOYEE_NAME ADDRESS John Smith 1 High Street, London"));
		assertTrue(text, text.contains("[page 2] P11D Expenses and Benefits EMPLOYEE_NAME NI_NUMBER TOTAL_BENEFITS John Smith AB123456C 6150.00"));
		assertTrue(text, text.contains("[page 3] P11D Summary"));
		assertTrue(text, text.contains("[page 4] P11D Working Sheet 1 Cars CAR CASH_EQUIVALENT Ford Focus 3100.00"));
		assertTrue(text, text.contains("[page 5] P11D Working Sheet 1 Cars CAR CASH_EQUIVALENT Volvo V60 1100.00"));
		assertTrue(text, text.contains("[page 6] P11D Working Sheet 2"));
		// working sheets 3 and 6 have no data: they are left out
		assertTrue(text, text.contains("[page 7] P11D Working Sheet 4 Loans"));
		assertTrue(text, text.contains("[page 8] P11D Working Sheet 5 Relocation RELOCATION CASH_EQUIVALENT Move to Leeds 350.00"));
		// No ninth marker means the document has exactly eight pages, with no empty sheet kept.
		assertFalse(text, text.contains("[page 9]"));
	}

	@Test
	public void p11dFromTwentyTwoIsTheSubstitute() throws Exception {
		String text = text(report("reportCode=PERGBP11D&parameters=1022"));
		// startsWith fixes this single page as the first and only content of the document.
		assertTrue(text, text.startsWith("[page 1] P11D (substitute) 2022 Employee: John Smith NI number: AB123456C Company car: 4200.00"));
		assertFalse(text, text.contains("[page 2]"));
	}

	@Test
	public void w2IsTheMainSheetThenTheInstructions() throws Exception {
		String text = text(report("reportCode=PAYUSW2&parameters=2024"));
		assertTrue(text, text.contains("[page 1] W-2 Wage and Tax Statement EMPLOYEE_NAME SSN WAGES FEDERAL_TAX Mary Jones 123-45-6789 85000.00 14200.00"));
		assertTrue(text, text.contains("[page 2] Instructions for Employee"));
	}

	@Test
	public void reportRefusals() throws Exception {
		// A request without parameters is answered 400; the parameter values below are answered
		// 500.
		assertEquals(400, report("reportCode=PERGBP11D").status);
		assertEquals(500, report("reportCode=PERGBP11D&parameters=999").status);
		assertEquals(500, report("reportCode=PAYUSW2&parameters=999").status);
		// a template that is not loaded fails the report instead of leaving its sheet out
		assertEquals(500, report("reportCode=PAYUSW2&parameters=2023").status);
		assertEquals(500, report("reportCode=PERGBP11D&parameters=1020").status);
	}
}
