/*
 * Serves a BI Publisher document over HTTP: it validates the applications session, fetches XML
 * from ServiceManager, prepends a UTF-8 declaration, renders it through TemplateHelper with the
 * requested template and locale, then writes the bytes with matching content headers. gLog is
 * per-instance state. resetGlobals clears it at the start of each request and initLogging sets it
 * from the validated context, so the log helpers do nothing until a context exists. The context's
 * JDBC connection is released in the finally block whatever the outcome.
 */
package xxas.oracle.apps.xxas.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.common.AppsLog;
import oracle.apps.fnd.common.WebAppsContext;
import oracle.apps.fnd.common.WebRequestUtil;
import oracle.apps.xdo.oa.schema.server.TemplateHelper;

/**
 * Invokes BI Publisher via OA Framework
 */
public class BIPublisherManager  
{
    private static final String CLASS_NAME = "xxas.oracle.apps.xxas.com.BIPublisherManager";
    private static final String RCS_ID = "$Id: OpenOfficeManager.java 50 2012-02-21 20:30:30Z devuser $";

    /**
     * Set only by initLogging; every log helper checks it for null, so logging before a valid
     * context is skipped rather than failing.
     */
    private AppsLog gLog;

  /**
   * Constructor
   */
    public BIPublisherManager() 
    {
    super();  
    }

    /**
     * Handles one request end to end; errors are not thrown to the caller but logged and reported
     * as status 500.
     */
    public void streamBIPublisherDoc(HttpServletRequest pRequest, HttpServletResponse pResponse)
    {
        WebAppsContext  webAppsContext = null;
        
        // Clears the logger left by an earlier call on this instance, so a request whose context
        // fails to validate does not write through a stale logger.
        resetGlobals();
    
        try  
        {               
            // A null result means the session could not be validated; nothing is rendered or
            // written and control falls through to endMethod.
            webAppsContext = WebRequestUtil.validateContext(pRequest, pResponse);
            
            if (webAppsContext != null) 
            {
                initLogging(webAppsContext);
                startMethod(CLASS_NAME + ".streamBIPublisherDoc");
                
                String  appShortName, templateCode, language, territory, outputType;
                
                appShortName =pRequest.getParameter("pAppShortName");
                templateCode =pRequest.getParameter("pTemplateCode");
                language =pRequest.getParameter("pLanguage");
                territory =pRequest.getParameter("pTerritory");
                
                outputType =pRequest.getParameter("pOutputType");
                
                logStatement(CLASS_NAME + ".streamBIPublisherDoc", "Calling ServiceManager");
                ServiceManager xmlService = new ServiceManager();
                // The service reads the same request and response; its string is used as the
                // document body, with a declaration prepended below.
                String xmlData =  xmlService.invokeXMLService(pRequest,pResponse);
                
                String importXMLdata = new StringBuffer()
                    .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                    .append(xmlData).toString();    
                
               
        // Encode as UTF-8 to match the XML declaration
        ByteArrayInputStream input = new ByteArrayInputStream(importXMLdata.toString().trim().getBytes("UTF-8"));      
       
              ByteArrayOutputStream  output = new ByteArrayOutputStream();
              logStatement(CLASS_NAME + ".streamBIPublisherDoc", "erXML : "+ input);
              logStatement(CLASS_NAME + ".streamBIPublisherDoc", "appShortName : "+ appShortName);
              logStatement(CLASS_NAME + ".streamBIPublisherDoc", "templateCode : "+ templateCode); 
              logStatement(CLASS_NAME + ".streamBIPublisherDoc", "language : "+ language);
              logStatement(CLASS_NAME + ".streamBIPublisherDoc", "territory : "+  territory);
              logStatement(CLASS_NAME + ".streamBIPublisherDoc", "docType : "+  outputType);
            
              // outputType comes straight from the pOutputType parameter; if it is absent, equals
              // throws NullPointerException, which the catch turns into a 500. A value matching
              // none of the four branches renders nothing, so an empty body is written with no
              // content type set.
              if(outputType.equals("PDF"))  
              {
                 logStatement(CLASS_NAME + ".streamBIPublisherDoc", " Calling TemplateHelper to Generate PDF ");
                    // The byte argument selects the output format passed to TemplateHelper; the
                    // rendered bytes collect in the in-memory output stream before any are sent.
                    TemplateHelper.processTemplate(webAppsContext, appShortName, templateCode, language, territory, 
                                                                    input, (byte) 1, 
                                                                    null, output);

              }
              else if(outputType.equals("XLS"))    
              {
                  logStatement(CLASS_NAME + ".streamBIPublisherDoc", " Calling TemplateHelper to Generate XLS ");
                    TemplateHelper.processTemplate(webAppsContext, appShortName, templateCode, language, territory, 
                                                                    input, (byte) 3, 
                                                                    null, output);
                }
              else if(outputType.equals("HTML"))    
              {
                  logStatement(CLASS_NAME + ".streamBIPublisherDoc", " Calling TemplateHelper to Generate HTML ");
                    TemplateHelper.processTemplate(webAppsContext, appShortName, templateCode, language, territory, 
                                                                    input, (byte) 3, 
                                                                    null, output);
                }
              else if(outputType.equals("RTF"))    
              {
                  logStatement(CLASS_NAME + ".streamBIPublisherDoc", " Calling TemplateHelper to Generate RTF ");
                    TemplateHelper.processTemplate(webAppsContext, appShortName, templateCode, language, territory, 
                                                                    input, (byte) 2, 
                                                                    null, output);
                }      
            
          logStatement(CLASS_NAME + ".streamBIPublisherDoc", " After TemplateHelper calling setMimeType");
                      
                // Headers are set before the body is written, since once the response output
                // stream is committed, header changes no longer take effect.
                setMimeType(pResponse,outputType);
              // The whole document is buffered, so a rendering failure above reaches the catch
              // before any bytes go to the client.
              output.writeTo(pResponse.getOutputStream());            
            }  
        }

        catch (Exception exception) 
        {
          logException(CLASS_NAME + ".streamBIPublisherDoc", exception);
          // Only the status is set, with no body, and the exception is not rethrown, so execution
          // continues to the finally block and endMethod.
          pResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        finally 
        {
          if (webAppsContext != null)
          {
            // Runs on success and failure alike, but only when validation produced a context that
            // holds the connection.
            webAppsContext.releaseJDBCConnection();
            logStatement(CLASS_NAME + ".streamBIPublisherDoc", "releaseJDBCConnection" );
          }
        }

        // Sits outside the finally, yet is still reached after an exception because the catch
        // swallows it.
        endMethod(CLASS_NAME + ".streamBIPublisherDoc");
        
    }
    
   
    /**
     * Maps the same four outputType values used for rendering to a MIME type and an attachment
     * file name, e.g. XLS gives application/vnd.ms-excel and export.xls; any other value leaves
     * the response headers untouched.
     */
    private void setMimeType(HttpServletResponse pResponse,String outputType)
    {
      startMethod(CLASS_NAME + ".setMimeType");
      logStatement(CLASS_NAME + ".setMimeType", " SetMimeType: " + outputType);
      if(outputType.equals("PDF"))   
      {
       pResponse.setContentType("application/pdf");
       pResponse.setHeader("Content-Disposition", "attachment; filename=export.pdf");
      }
      else if(outputType.equals("XLS")) 
      {
       pResponse.setContentType("application/vnd.ms-excel");
       pResponse.setHeader("Content-Disposition", "attachment; filename=export.xls");
      }
      else if(outputType.equals("HTML")) 
      {
       pResponse.setContentType("text/html");
       pResponse.setHeader("Content-Disposition", "attachment; filename=export.html");
      }
      else if(outputType.equals("RTF")) 
      {
       pResponse.setContentType("application/rtf");
       pResponse.setHeader("Content-Disposition", "attachment; filename=export.rtf");
      }
       
      endMethod(CLASS_NAME + ".setMimeType");
      
    }


    private void initLogging(WebAppsContext pWebAppsContext) 
    {
        // Must run before startMethod and the other log helpers, otherwise they write nothing for
        // this request.
        gLog = (AppsLog) pWebAppsContext.getLog();
    }
    
    // "logStatement" - Add a statement to the log file.
    private void logStatement(String pModuleName, String pStatement) 
    {
        if (gLog != null) gLog.write(pModuleName, pStatement, AppsLog.STATEMENT);
    }
  
    private void startMethod(String methodName) 
    {
      
        if (gLog != null) gLog.write(methodName, "begin", AppsLog.STATEMENT);
    }

    private void endMethod(String methodName) 
    {
        if (gLog != null) gLog.write(methodName, "end", AppsLog.STATEMENT);
    }

    private void endMethod(String methodName, String comment) 
    {
        if (gLog != null) gLog.write(methodName, "end " + comment, AppsLog.STATEMENT);
    }


    private void logException(String moduleName, Exception exception) 
    {
        // Passes the exception object itself, so AppsLog records it at EXCEPTION level rather than
        // as a plain string.
        if (gLog != null) gLog.write(moduleName, exception, AppsLog.EXCEPTION);
    }

    private void logException(String moduleName, String str) 
    {
        if (gLog != null) gLog.write(moduleName, str, AppsLog.EXCEPTION);
    }

    private void resetGlobals() 
    {
        gLog = null;
    }
    
}
