/*
 * Starts a jar in a separate JVM with an XML path, an output path and any further arguments, and
 * returns everything the jar printed. call blocks until the jar's output ends and the process
 * exits, and it returns only the captured text, not the exit status.
 */
package xxas.oracle.apps.xxas.com;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpenOfficeProcess
{

	public String call(String jarPath, String xmlPath, String outputPath, String... arguments)	throws Exception
	{
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-jar",jarPath,xmlPath, outputPath));
		command.addAll(Arrays.asList(arguments));
		ProcessBuilder builder = new ProcessBuilder(command);
		// the error stream joins the output, so that neither pipe fills while the other is read
		builder.redirectErrorStream(true);
		Process process = builder.start();

		BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));

		StringBuffer log = new StringBuffer();
		String line = null;

		while((line = output.readLine()) != null)
		{
			log.append(line + "\n");
		}

		output.close();
		// Waiting only after all output is read keeps the child from blocking on a full pipe.
		process.waitFor();

		return(log.toString());
	}

	public static void main(String[] args) throws Exception
	{
		OpenOfficeProcess openOfficeProcess		= new OpenOfficeProcess();
		// Arguments from the fourth onward are passed through; with exactly three arguments, the
		// copied range is empty.
		String log = openOfficeProcess.call(args[0], args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
		System.out.println(log);
	}
}
