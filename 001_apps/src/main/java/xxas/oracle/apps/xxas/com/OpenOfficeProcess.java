package xxas.oracle.apps.xxas.com;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class OpenOfficeProcess
{

	public String call(String jarPath, String xmlPath, String outputPath)	throws Exception
	{
		ProcessBuilder builder = new ProcessBuilder("java", "-jar",jarPath,xmlPath, outputPath);
		Process process = builder.start();

		BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));

		BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));

		StringBuffer log = new StringBuffer();
		String line = null;

		while((line = output.readLine()) != null)
		{
			log.append(line + "\n");
		}
		while((line = error.readLine()) != null)
		{
			log.append(line + "\n");
		}

		process.waitFor();

		return(log.toString());
	}

	public static void main(String[] args) throws Exception
	{
		OpenOfficeProcess openOfficeProcess		= new OpenOfficeProcess();
		String log = openOfficeProcess.call(args[0], args[1], args[2]);
		System.out.println(log);
	}
}
