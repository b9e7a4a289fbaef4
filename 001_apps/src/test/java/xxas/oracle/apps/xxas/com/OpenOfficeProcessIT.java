package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: the built generator jar run as a child process, its output handed back. */
public class OpenOfficeProcessIT {

	@Test
	public void runsTheJarAndReturnsItsLog() throws Exception {
		String log = new OpenOfficeProcess().call(System.getProperty("generator.jar"), "samples/simple/orgchart.xml", "target-out.docx");
		// the jar is called with two arguments of its seven: its own error comes back on the log
		assertTrue(log, log.contains("Invalid number of arguments ,samples/simple/orgchart.xml,target-out.docx"));
	}
}
