/*
 * Builds an org-chart document (Word .docx or PowerPoint .pptx) for an HTTP request and streams it
 * back in the response. streamOpenOfficeDoc validates the applications context, checks five
 * request parameters, fetches XML from ServiceManager and writes it to a uniquely named file under
 * APPL_TOP's xxas/1.0.1/out directory. It then runs OpenOfficeGenerator.jar in a separate JVM
 * picked by getJavaPath to produce an output file, whose bytes are copied into the response; any
 * failure ends in an HTTP 500 instead. gLog is the only instance state: resetGlobals clears it at
 * the start of each request and initLogging sets it once the context is valid.
 */
package xxas.oracle.apps.xxas.com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.common.AppsLog;
import oracle.apps.fnd.common.WebAppsContext;
import oracle.apps.fnd.common.WebRequestUtil;
import oracle.jdbc.OracleCallableStatement;

public class OpenOfficeManager {

  private final static String CLASS_NAME = "xxas.oracle.apps.xxas.com.OpenOfficeManager";
  // Version control String
  private static final String RCS_ID = "$Id$";
  /**
   * Log for the current request; it is null until initLogging runs, and every logging helper
   * writes nothing while it is null.
   */
  private AppsLog gLog;
  /**
   * Default constructor.
   */
  public OpenOfficeManager() {
    super();
  }

  /**
   * On success the generated file is written to the response and the method returns; every other
   * path, exceptions included, ends with HTTP 500 after the finally block. The finally block runs
   * on both paths, so the JDBC connection is released and both temporary files are deleted, even
   * after a successful stream, unless pRetainOutputFiles is Y in any case.
   */
  public void streamOpenOfficeDoc(HttpServletRequest req, HttpServletResponse res) {
    final String METHOD_NAME = CLASS_NAME + ".streamOpenOfficeDoc";  
    WebAppsContext wctx = null;
    // gLog is cleared before validation, so a failed validateContext leaves logging off for this
    // request.
    resetGlobals();
    File xmlFile = null;
    File outputFile = null;
    
    try {
      // Leaving this block without returning falls through to the error response below.
      generate: {
        // A null context means the session could not be validated, and it is treated as a failure.
        wctx = WebRequestUtil.validateContext(req, res);
        if (wctx == null) {
          break generate;
        }
        initLogging(wctx);
        startMethod(METHOD_NAME);

        String docType = req.getParameter("pDocType");
        String orgChartType = req.getParameter("pOrgChartType");
        String size = req.getParameter("pSize");
        String landscape = req.getParameter("pLandscape");
        String margins = req.getParameter("pMargins");
        logStatement(METHOD_NAME, "docType 2: " + docType);
        
        // All five parameters must be non-empty and docType must be docx or pptx; otherwise no XML
        // service call or process is run.
        if (!createDocument(docType,orgChartType,size,landscape,margins)) {
          logException(METHOD_NAME, "Missing parameters so nothing done.");
          break generate;
        }
        logStatement(METHOD_NAME, "Calling ServiceManager");
        ServiceManager serviceManager = new ServiceManager();
        String xml = serviceManager.invokeXMLService(req, res);
        logStatement(METHOD_NAME,"XML = " + xml);
        // A random UUID keeps the temporary file names of concurrent requests apart.
        String unique = UUID.randomUUID().toString();
        String scriptPath = wctx.getAppsEnvironmentStore().getEnv("APPL_TOP")+ "/xxas/1.0.1/";
        String javaPath = getJavaPath(scriptPath);
        String openOfficeGeneratorJar = scriptPath + "java/jar/OpenOfficeGenerator.jar";
        String xmlFileName = scriptPath +  "out/orgchart-" + unique + ".xml";
        String outputFileName = scriptPath + "out/export-" + unique + ".pptx";
        // This check comes before anything is written to disk, so a missing JVM leaves no files;
        // notifyJavaVersionError reports it through a database procedure.
        if (javaPath == null) {
          notifyJavaVersionError(wctx);
          break generate;
        }
        xmlFile = new File(xmlFileName);
        outputFile = new File(outputFileName);
        writeXml(xmlFile,xml);
        call(javaPath, openOfficeGeneratorJar, xmlFile, outputFile, docType, orgChartType, size, landscape, margins);
        // The generator's exit code is not read, so a missing or empty output file is the only
        // failure signal.
        if ( !(outputFile.exists() && (outputFile.length() > 0)) ) {
          logException(METHOD_NAME, "An error occurred whilst creating the Org Chart export document " + outputFile.getAbsolutePath() + ". Please enable logging at Statement level for details.");
          break generate;
        }
        
        setMimeType(res, docType);
        writeOutput(res, outputFile);
        return;
      }
    } catch (Exception exp) {
      logException(METHOD_NAME, exp);
    } finally {
      if (wctx != null) {
        wctx.releaseJDBCConnection();
        logStatement(METHOD_NAME, "releaseJDBCConnection");
      }
      if (!"Y".equalsIgnoreCase(req.getParameter("pRetainOutputFiles"))) {
        if (xmlFile != null) {
          xmlFile.delete();
        }
        if (outputFile != null) {
          outputFile.delete();
        }
      }
    }
    // Reached only by breaking out of generate or after a caught exception.
    endMethod(METHOD_NAME);
    try {
        // An IOException from sendError is dropped.
        res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } catch (IOException e) {
    }     
  }

  /**
   * Tries "java" from the PATH first, then scriptPath + "bin/java". A candidate is accepted when
   * its reported version is at least 1.6. Null is returned when neither qualifies, including when
   * neither can be run, because javaVersion then gives -1.
   */
  private String getJavaPath(String scriptPath) {
    final String METHOD_NAME = CLASS_NAME + ".getJavaPath";  
    startMethod(METHOD_NAME);
    String javaPath = "java";
    String altJavaPath = scriptPath + "bin/" + javaPath;
    float minimumJavaVersion = 1.6F;
    if (javaVersion(javaPath) >= minimumJavaVersion) {
      endMethod(METHOD_NAME, "Java Path Found: " + javaPath);
      return javaPath;
    } else if (javaVersion(altJavaPath) >= minimumJavaVersion) {
      endMethod(METHOD_NAME, "Java Path Found: " + altJavaPath);
      return altJavaPath;
    } else {
      endMethod(METHOD_NAME, "Java Path Not Found");
      return null;
    }
  }
  
  /**
   * Runs "<javaPath> -version" and looks for the version line on standard output first, then on
   * standard error. Any exception returns -1, which is below the accepted minimum. This includes a
   * launch failure, or no matching line, where null reaches versionNumber and throws.
   */
  private float javaVersion(String javaPath) {
    final String METHOD_NAME = CLASS_NAME + ".javaVersion";  
    startMethod(METHOD_NAME);
    try {
      String command[] = { javaPath, "-version" };

      Process process = Runtime.getRuntime().exec(command);
      String line = findVersionLine(process.getInputStream());
      if (line == null) {
        line = findVersionLine(process.getErrorStream());
      }
      process.destroy();
      endMethod(METHOD_NAME);
      return versionNumber(line);
    } catch (Exception e) {
      endMethod(METHOD_NAME);
      return -1F;
    }
  }
  
  /**
   * Takes the text after the first double quote: for a "1.x" version only "1." and the next digit,
   * otherwise the leading digits. For example, java version "1.8.0_292" gives 1.8. Java version
   * "11.0.2" gives 11, because "1\.\d" fails at the second 1 and \d+ takes "11". A line the
   * pattern does not match reaches parseFloat unchanged, which throws.
   */
  private float versionNumber(String line) {
    return Float.parseFloat(line.replaceAll("^[^\"]*\"(1\\.\\d|\\d+).*$", "$1"));
  }
  
  /**
   * Returns the first line starting with "java version", or null when the stream ends without one.
   * Reading blocks until the process closes the stream.
   */
  private String findVersionLine(InputStream is) throws Exception {
    final String METHOD_NAME = CLASS_NAME + ".findVersionLine";  
    startMethod(METHOD_NAME);
    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    String line = null;
    while ((line = br.readLine()) != null) {
      if (line.startsWith("java version")) {
        return line;
      }
    }
    endMethod(METHOD_NAME);
    return null;
  }
  
  /**
   * True only when every argument is non-null and non-empty and docType is docx or pptx in any
   * case; for example, "PPTX" passes and "pdf" fails.
   */
  private boolean createDocument(String docType,String orgChartType,String size, String landscape,String margins) {
    return (docType != null && docType.length() > 0 && 
            orgChartType != null && orgChartType.length() > 0 && 
            size != null && size.length() > 0 && 
            landscape != null && landscape.length() > 0 && 
            margins != null && margins.length() > 0 &&
            (docType.toLowerCase().equals("docx") || docType.toLowerCase().equals("pptx")));
  }
  
  /**
   * PrintWriter(File) uses the platform default charset and throws FileNotFoundException when the
   * file cannot be created.
   */
  private void writeXml(File xmlFile,String xml) throws FileNotFoundException {
    final String METHOD_NAME = CLASS_NAME + ".writeXml";  
    startMethod(METHOD_NAME);
    PrintWriter out = new PrintWriter(xmlFile);
    out.write(xml);
    out.flush();
    out.close();
    endMethod(METHOD_NAME);
  }
  
  /**
   * The generator receives the XML path, the output path and the five request parameters as
   * positional arguments in this order.
   */
  private void call(String javaPath, String openOfficeGeneratorJar, File xmlFile, File outputFile, String docType, String orgChartType, String size, String landscape, String margin) throws Exception {
    final String METHOD_NAME = CLASS_NAME + ".call";  
    startMethod(METHOD_NAME);

    String command[] = { javaPath, "-jar", openOfficeGeneratorJar, xmlFile.getAbsolutePath(), outputFile.getAbsolutePath(), docType, orgChartType, size, landscape, margin };
    // Standard error is merged into standard output so one reader drains both. Reading to the end
    // before waitFor keeps the child from stalling on a full pipe, and each line goes to the
    // statement log.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    BufferedReader outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    String line = null;
    while ((line = outputReader.readLine()) != null) {
        logStatement(METHOD_NAME, line);
    }
    process.waitFor();
    endMethod(METHOD_NAME);
  }
  
  private void setMimeType(HttpServletResponse res, String docType) {
    final String METHOD_NAME = CLASS_NAME + ".setMimeType";  
    startMethod(METHOD_NAME);
    String DOCX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    String PPTX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    String DOCX_FILE_NAME = "export.docx";
    String PPTX_FILE_NAME = "export.pptx";
    // Anything but docx is served as pptx; createDocument has already limited docType to those
    // two.
    boolean isDocx = "docx".equalsIgnoreCase(docType);
    res.setContentType(
        isDocx ? DOCX_MIME_TYPE : PPTX_MIME_TYPE
    );
    // The file name shown to the browser is fixed and does not depend on the temporary file's
    // name.
    res.setHeader(
        "Content-Disposition",
        "inline;filename=" + (isDocx ? DOCX_FILE_NAME : PPTX_FILE_NAME)
    );
    endMethod(METHOD_NAME);
  }
  
  private void writeOutput(HttpServletResponse res, File outputFile) throws IOException, FileNotFoundException {
    final String METHOD_NAME = CLASS_NAME + ".writeOutput";  
    startMethod(METHOD_NAME);
    InputStream in = new FileInputStream(outputFile);
    try {
      // Copies in 2 KB chunks; closing the response stream ends the body, and the finally block
      // closes the file even if a write fails.
      OutputStream out = res.getOutputStream();
      byte[] buffer = new byte[2048];
      int bytesRead;
      while ((bytesRead = in.read(buffer)) != -1) {
          out.write(buffer, 0, bytesRead);
      }
      out.close();
    } finally {
      in.close();
    }
    endMethod(METHOD_NAME);
  }

  /**
   * Calls xxas_org_export_pkg.notify_java_ver_err on the context's JDBC connection. Errors are
   * logged and not rethrown, so the caller still goes on to its 500 response.
   */
  private void notifyJavaVersionError(final WebAppsContext wctx) {
    final String METHOD_NAME = CLASS_NAME + ".notifyJavaVersionError";
    startMethod(METHOD_NAME);
    Connection conn = wctx.getJDBCConnection();
    OracleCallableStatement callStmt = null;
    try {
        final String prepareCall = "begin xxas_org_export_pkg.notify_java_ver_err; end;";
        callStmt = (OracleCallableStatement)conn.prepareCall(prepareCall);
        callStmt.execute();
    } catch (Exception exp) {
      logException(METHOD_NAME, exp);
    } finally {
      try {
          callStmt.close();
      } catch (Exception exp) {
        logException(METHOD_NAME, exp);
      }
    }
    endMethod(METHOD_NAME);
  }

  private void initLogging(final WebAppsContext wctx) {
    gLog = (AppsLog) wctx.getLog();
  }

  /**
   * These helpers write every message, begin and end markers included, at STATEMENT level with no
   * isEnabled check of their own.
   */
  private void logStatement(final String moduleName, final String logText) {
    if (gLog != null) gLog.write(moduleName, logText, AppsLog.STATEMENT);
  }

  private void startMethod(final String moduleName) {
    if (gLog != null) gLog.write(moduleName, "begin", AppsLog.STATEMENT);
  }

  private void endMethod(final String moduleName) {
    if (gLog != null) gLog.write(moduleName, "end", AppsLog.STATEMENT);
  }
  
  private void endMethod(final String moduleName, final String logText) {
    if (gLog != null) gLog.write(moduleName, "end " + logText, AppsLog.STATEMENT);
  }

  private void logException(final String moduleName, final Exception exp) {
    if (gLog != null) gLog.write(moduleName, exp, AppsLog.EXCEPTION);
  }

  private void logException(final String moduleName, final String logText) {
    if (gLog != null) gLog.write(moduleName, logText, AppsLog.EXCEPTION);
  }

  private void resetGlobals() {
    gLog = null;
  }
}
