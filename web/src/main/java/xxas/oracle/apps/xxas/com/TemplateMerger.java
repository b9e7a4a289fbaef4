package xxas.oracle.apps.xxas.com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.common.AppsContext;
import oracle.apps.fnd.common.AppsLog;

/**
 * Merges report templates and writes the result to the servlet response.
 * 
 */
public class TemplateMerger {
    
    /**
     * This is replaced from the context on every processTemplate call. The logging helpers write
     * nothing while it is null or the level is disabled.
     */
    protected AppsLog gLog;
    
    private static final String CLASS_NAME = "xxas.oracle.apps.xxas.com.TemplateMerger";
    
    private static final String RCS_ID = "$Id$";

    /**
     *  Constructor.
    */
    public TemplateMerger() {
        super();
    }

    /**
     * processTemplate - Runs the report handler matching the report code and
     * writes its output to the response output stream.
     * Sets status 400 when the report code or parameters are missing or the report code is unknown, and 500 on failure.
     * @param  context                  AppsContext
     * @param  response                 HttpServletResponse used to output data from servlets.
     * @param  reportCode               String containing the code of the report to be processed.
     * @param  parameters               String containing the report parameters.
     */
    public void processTemplate(AppsContext context, HttpServletResponse response, String reportCode, String parameters) {
        
        initLogging(context);
        // initLogging has to run first, otherwise this "begin" entry is silently dropped.
        startMethod(CLASS_NAME + ".processTemplate");
        
        Connection oraConn = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        logStatement(CLASS_NAME + ".processTemplate", "5");
        
        // Report codes that have their own handler classes
        String gbpReportCode = "PERGBP11D";
        String usReportCode = "PAYUSW2";
        
        try {
            
            oraConn = context.getJDBCConnection();
            // Auto-commit is switched off before either handler runs. Both handlers receive this
            // same connection.
            oraConn.setAutoCommit(false);
            
            // Both values must be non-null. Otherwise the method returns 400 before anything is
            // written, though the connection has already been taken from the context.
            if (reportCode != null && parameters != null) {
                
                logStatement(CLASS_NAME + ".processTemplate", "10");
            
                // Report codes are matched exactly and case-sensitively. "pergbp11d" falls through
                // to 400.
                if(reportCode.equals(gbpReportCode)){ //Check for GBP 11d
                    
                    logStatement(CLASS_NAME + ".processTemplate", "15");
                    baos = new GBP11dReport().processTemplate(context, response, reportCode, parameters, oraConn);
                    logStatement(CLASS_NAME + ".processTemplate", "20");
                    
                } else if (reportCode.equals(usReportCode)) {
                    
                    logStatement(CLASS_NAME + ".processTemplate", "15");
                    baos = new USReports().processTemplate(context, response, reportCode, parameters, oraConn);
                    logStatement(CLASS_NAME + ".processTemplate", "20");
                    
                } else {
                    
                    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    
                }
                
                logStatement(CLASS_NAME + ".processTemplate", "40");
                // baos starts empty and is only replaced by a matched handler, so an unknown
                // report code is answered with status 400 and an empty body. USReports also hands
                // back an empty stream when it fails.
                baos.writeTo(response.getOutputStream());
                
            } else {
                
                endMethod(CLASS_NAME + ".processTemplate");
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
                
            }
            
            endMethod(CLASS_NAME + ".processTemplate");
            
        } catch(SQLException sqle) {        
            //Fatal internal server error
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            // These catches set 500 but log no "end" entry. If writeTo had already committed the
            // response, the servlet container ignores the new status.
            logStatement(CLASS_NAME + ".processTemplate", sqle.getMessage());
        } catch(IOException ioe) {        
            //Fatal internal server error
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logStatement(CLASS_NAME + ".processTemplate", ioe.getMessage());
        } catch(Exception e) {        
            //Fatal internal server error
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logStatement(CLASS_NAME + ".processTemplate", e.getMessage());
        }
        
    }


    private void initLogging(AppsContext context) {
        
        this.gLog = context.getAppsLog();
            
    }
  
    private void logStatement(String functionName, String logMessage) {
        
        if ((this.gLog != null) && (this.gLog.isEnabled(AppsLog.STATEMENT))) {
                
            this.gLog.write(functionName, logMessage, AppsLog.STATEMENT);
                
        }
            
    }
        
    
    private void startMethod(String methodName) {
        
        if ((this.gLog != null) && (this.gLog.isEnabled(AppsLog.PROCEDURE))) {
            
            this.gLog.write(methodName, "begin", AppsLog.PROCEDURE);
            
        }
        
    }
    
    private void endMethod(String methodName) {
        
        if ((this.gLog != null) && (this.gLog.isEnabled(AppsLog.PROCEDURE))) {
            
            this.gLog.write(methodName, "end", AppsLog.PROCEDURE);
            
        }
        
    }


}
