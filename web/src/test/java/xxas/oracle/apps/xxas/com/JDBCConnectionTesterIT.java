/*
 * Runs the connection tester as a separate Java process and checks three runs: the usage text, a
 * successful connection and a refused password. Each run gets a fresh process on the test's own
 * class path with the tester's class as the main class. Its exit code and its combined output are
 * returned as text for the assertions.
 */
package xxas.oracle.apps.xxas.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The connection tester, run as its own program against the EBS database stand-in. */
public class JDBCConnectionTesterIT {

	/**
	 * Connect descriptor with a fixed host and port; String.format fills the %s with the service
	 * name on each call.
	 */
	static final String DESCRIPTOR = "(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST=localhost)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=%s)))";

	/**
	 * Returns a two-element array of the exit code as a decimal string and everything the process
	 * printed.
	 */
	static String[] run(String... args) throws Exception {
		String[] command = new String[4 + args.length];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = JDBCConnectionTester.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to the end before waitFor. Waiting first could stall once the child
		// fills the pipe. redirectErrorStream merges stderr into the same stream, so a message on
		// either stream is found.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] {Integer.toString(process.waitFor()), output};
	}

	@Test
	public void testsTheConnection() throws Exception {
		// With no arguments the tester must print its usage and exit with 1.
		String[] help = run();
		assertEquals("1", help[0]);
		assertTrue(help[1], help[1].contains("Usage:"));

		String[] good = run("-appsUser", "APPS", "-appsPwd", "apps", "-connectString", String.format(DESCRIPTOR, "EBSDB"));
		assertEquals(good[1], "0", good[0]);
		assertTrue(good[1].contains("Database Connection succeeded."));

		String[] wrongPassword = run("-appsUser", "APPS", "-appsPwd", "wrong", "-connectString", String.format(DESCRIPTOR, "EBSDB"));
		assertEquals("1", wrongPassword[0]);
		assertTrue(wrongPassword[1].contains("Database Connection failed."));
	}
}
