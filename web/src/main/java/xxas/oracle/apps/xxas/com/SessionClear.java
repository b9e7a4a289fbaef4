/*
 * Servlet that ends an applications session named in its query string. GET and POST run the same
 * steps. Each builds an AppsSession from the request, takes its WebAppsContext for logging, and
 * passes the text after the first '=' of the query string to the session's disconnect. The reply
 * is plain text with status 200 on success, or 500 with the exception text in the body.
 */
package xxas.oracle.apps.xxas.com;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.common.AppsLog;
import oracle.apps.fnd.common.WebAppsContext;

public class SessionClear extends HttpServlet {
  /**
   * Set by initLogging on each request but kept on the servlet instance, so the begin entry in
   * doGet and doPost is written only when an earlier request already set it.
   */
  private AppsLog gLog;
  private final String TEXT_TYPE = "text/plain";  
    
  public SessionClear() {
    super();
  }
  
  private void initLogging(final WebAppsContext wctx) {
    gLog = (AppsLog) wctx.getLog();
  }  
  
  /**
   * Begin and end markers go to PROCEDURE level and other messages to STATEMENT level, each only
   * when that level is enabled.
   */
  private void logStatement(final String moduleName, final String logText) {
    if(gLog != null){
      if (gLog.isEnabled(AppsLog.STATEMENT)) {
        gLog.write(moduleName, logText, AppsLog.STATEMENT);
      }
    }
  }
  
  private void startMethod(final String moduleName) {
    if(gLog != null){
      if (gLog.isEnabled(AppsLog.PROCEDURE)) {
        gLog.write(moduleName, "begin", AppsLog.PROCEDURE);
      }
    }
  }  
  
  private void endMethod(final String moduleName) {
    if(gLog != null){
      if (gLog.isEnabled(AppsLog.PROCEDURE)) {
        gLog.write(moduleName, "end", AppsLog.PROCEDURE);
      }
    }
  }  
  
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(TEXT_TYPE);
    String className = "xxas.oracle.apps.xxas.com.SessionClear";
    startMethod(className);
    WebAppsContext wctx = null;
    PrintWriter out = response.getWriter();
    try {
      AppsSession ars = new AppsSession(request, response, null);
      wctx = ars.getWebAppsContext();
      initLogging(wctx);
      if (request == null) {
        endMethod(className);
        response.setStatus(400); 
        return;
      }
      String q = request.getQueryString();      
      // Without a query string nothing is disconnected, yet the status is still 200.
      if (q != null) {
        // With "s=abc" the value is "abc". Only the first '=' splits, so later ones stay in the
        // value. With no '=', indexOf gives -1, so the whole query string is used.
        String sessionCookieValue = q.substring(q.indexOf("=")+1);
        logStatement(className,sessionCookieValue);
        ars.disconnect(sessionCookieValue);
      }
      out.close();
      response.setStatus(200);
      endMethod(className);
      return;      
    } catch (SQLException e) {
      response.setStatus(500);
      logStatement(className,e.getMessage());
      out.write("SQLException " + e);
    } catch (Exception e) {
      response.setStatus(500);
      logStatement(className,e.getMessage());
      out.write("Exception " + e);
    }
  }
  
  /**
   * Same steps and responses as doGet.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(TEXT_TYPE);
    String className = "xxas.oracle.apps.xxas.com.SessionClear";
    startMethod(className);
    WebAppsContext wctx = null;
    PrintWriter out = response.getWriter();
    try {
      AppsSession ars = new AppsSession(request, response, null);
      wctx = ars.getWebAppsContext();
      initLogging(wctx);
      if (request == null) {
        endMethod(className);
        response.setStatus(400); 
        return;
      }
      String q = request.getQueryString();      
      if (q != null) {
        String sessionCookieValue = q.substring(q.indexOf("=")+1);
        logStatement(className,sessionCookieValue);
        ars.disconnect(sessionCookieValue);
      }
      out.close();
      response.setStatus(200);
      endMethod(className);
      return;      
    } catch (SQLException e) {
      response.setStatus(500);
      logStatement(className,e.getMessage());
      out.write("SQLException " + e);
    } catch (Exception e) {
      response.setStatus(500);
      logStatement(className,e.getMessage());
      out.write("Exception " + e);
    }
  }  
}
