/*
 * Runs the built generator jar, found through the system property generator.jar, by way of
 * OpenOfficeProcess.call and checks the log that call returns. A valid docx run logs loading of
 * the orgChart1 layout and writes all the people.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The built generator jar run as a child process, its output handed back. */
public class OpenOfficeProcessIT {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsTheJarAndReturnsItsLog() throws Exception {
		File out = new File(tmp.getRoot(), "chart.docx");
		String log = new OpenOfficeProcess().call(System.getProperty("generator.jar"), "samples/simple/orgchart.xml", out.getPath(), "docx", "simple", "A4", "Y", "NORMAL");
		assertTrue(log, log.contains("Loading SmartArt/orgChart1.glox"));
		OpenOfficeGeneratorTest.assertPeople(OpenOfficeGeneratorTest.diagramData(out, "word/diagrams/data1.xml"));

		File odt = new File(tmp.getRoot(), "chart.odt");
		// An odt request must not throw here. Its argument error has to appear in the returned log
		// instead.
		log = new OpenOfficeProcess().call(System.getProperty("generator.jar"), "samples/simple/orgchart.xml", odt.getPath(), "odt", "simple", "A4", "Y", "NORMAL");
		assertTrue(log, log.contains("Invalid docType ,samples/simple/orgchart.xml," + odt.getPath() + ",odt"));
	}
}
