/*
 * Handles account sign-up over HTTP POST. It reads the raw request body and checks a reCAPTCHA
 * token from a request header through a database procedure. It then passes the body to an
 * account-creation procedure and, on success, opens a session with the returned credentials. Both
 * procedure calls and the login share one JDBC connection with auto-commit off, so the account is
 * committed only after the new session validates, and the error paths roll back. GET, PUT and
 * DELETE answer 405 with an Allow header naming POST.
 */
package xxas.oracle.apps.xxas.com;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.common.AppsLog;
import oracle.apps.fnd.common.WebAppsContext;
import oracle.apps.fnd.security.Base64;
import oracle.jdbc.OracleCallableStatement;

public class SignUp extends HttpServlet {
    /**
     * Log taken from the context in initLogging; logStatement, startMethod and endMethod write
     * nothing while it is null or their level is disabled.
     */
    private AppsLog gLog;
    private final String JSON_MIME_TYPE = "application/json";
    private static String className    = SignUp.class.getName();
    /**
     * Second log handle, set on each POST from the context and used only by log(), which writes
     * without checking whether the level is enabled.
     */
    private AppsLog appsLog;
    
    /**
     * Prefixes the function name with the full class name, e.g.
     * xxas.oracle.apps.xxas.com.SignUp.doPost, and writes at STATEMENT level; appsLog must already
     * be set, as it is after the first steps of doPost.
     */
    private void log( String functionName, String logMessage ) {
        appsLog.write( className + "." + functionName, logMessage, AppsLog.STATEMENT );
    }

    /**
     * Must run before the helpers below for their output to appear; until then gLog is null and
     * they skip writing.
     */
    private void initLogging( WebAppsContext appsContext ) {
        this.gLog = (AppsLog) appsContext.getLog();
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
    
    /**
     * Rejects GET with 405 and an Allow header so clients learn that only POST is accepted; no
     * body is written.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(JSON_MIME_TYPE);
        response.setStatus(405);
        response.setHeader("Allow", "POST");
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(JSON_MIME_TYPE);
        String functionName = "doPost";
        startMethod(functionName);
        String reCaptchaToken = null;
        String hostname = null;
        String captchaReturnMessage = null;
        Integer captchaReturnStatus = null;
        AppsSession appsSession=null;
        WebAppsContext context=null;
        Connection connection = null;
        OracleCallableStatement ocstmt = null;
        try {
            // This first session is built with no authorization header and supplies the context,
            // logs and JDBC connection for the sign-up calls.
            appsSession = new AppsSession(request, response, null);
            context = appsSession.getWebAppsContext();
            appsLog = context.getAppsLog();
            initLogging( context );
            connection = context.getJDBCConnection();
            // With auto-commit off, the account created below stays uncommitted until the login
            // step succeeds, so any rollback in the catch blocks undoes it.
            connection.setAutoCommit(false);
            StringBuffer jb = new StringBuffer();
            String line = null;
            if ( request != null ) {
                BufferedReader reader = request.getReader();
                // Lines are joined without their line breaks, so a multi-line JSON body reaches
                // the procedure as one line.
                while ((line = reader.readLine()) != null)
                    jb.append(line);
                reader.close();
                if( jb != null ) {
                    // Verify the reCaptcha token before creating the account
                    String captchaCallStatement = "begin xxas_captcha_pkg.verify_captcha(:1, :2, :3, :4); end; ";
                    // Token comes from a custom request header and is sent with the Host header;
                    // either is null if the client omits it, and both are logged as received.
                    reCaptchaToken = request.getHeader("X-Com-ApplaudSolutions-reCaptcha-Token");
                    hostname = request.getHeader("Host");
                    log(functionName, "reCaptchaToken = " + reCaptchaToken);
                    log(functionName, "hostname       = " + hostname);
                    // Parameters 1 and 2 carry the token and host; 3 returns an integer status and
                    // 4 a message.
                    ocstmt = (OracleCallableStatement) connection.prepareCall(captchaCallStatement);
                    ocstmt.setString(1, reCaptchaToken);
                    ocstmt.setString(2, hostname);
                    ocstmt.registerOutParameter(3, java.sql.Types.INTEGER);
                    ocstmt.registerOutParameter(4, java.sql.Types.VARCHAR);
                    ocstmt.execute();
                    // JDBC getInt returns 0 for an SQL NULL, which fails the check below like any
                    // value other than 1.
                    captchaReturnStatus = ocstmt.getInt(3);
                    captchaReturnMessage = ocstmt.getString(4);
                    log(functionName, "captchaReturnMessage = " + captchaReturnMessage);
                    log(functionName, "captchaReturnStatus  = " + captchaReturnStatus);
                    if(captchaReturnStatus != 1) {
                        endMethod(functionName);
                        // The procedure's message is written as the body unchanged, so its format
                        // is whatever the procedure returns.
                        response.getWriter().write(captchaReturnMessage);
                        response.setStatus(400);
                    } else {
                        String loginCallStatement = null;
                        String username = null;
                        String password = null;
                        String errorMessage = null;
                        Integer returnStatus = null;
                        loginCallStatement = "begin xxas_login_pkg.create_account(:1, :2, :3, :4, :5); end; ";
                        // The captcha statement is closed before ocstmt is reused, so the finally
                        // block only has to close the last one prepared.
                        ocstmt.close();
                        ocstmt = (OracleCallableStatement) connection.prepareCall(loginCallStatement);
                        // The whole raw body goes in as parameter 1; the procedure returns
                        // username, password, a status and an error message in 2 to 5, and only
                        // status 0 lets the login step run.
                        ocstmt.setString(1, jb.toString());
                        ocstmt.registerOutParameter(2, java.sql.Types.VARCHAR);
                        ocstmt.registerOutParameter(3, java.sql.Types.VARCHAR);
                        ocstmt.registerOutParameter(4, java.sql.Types.INTEGER);
                        ocstmt.registerOutParameter(5, java.sql.Types.VARCHAR);
                        ocstmt.execute();
                        username = ocstmt.getString(2);
                        password = ocstmt.getString(3);
                        returnStatus = ocstmt.getInt(4);
                        errorMessage = ocstmt.getString(5);
                        if(returnStatus != 0) {
                            endMethod(functionName);
                            response.getWriter().write(errorMessage);
                            response.setStatus(400);
                        } else {
                            // Log in with the new account's credentials through a Basic authorization header
                            String authorization = username + ":" + password;               
                            // With standard Base64, user jdoe and password pw123 give jdoe:pw123,
                            // encoded as amRvZTpwdzEyMw== and sent as Basic amRvZTpwdzEyMw==.
                            authorization = Base64.encode(authorization);
                            String authorizationHeader = "Basic " + authorization;
                            // From here context refers to the second session's context, which is
                            // the one released in the finally block.
                            appsSession = new AppsSession(request, response, authorizationHeader);
                            context = appsSession.getWebAppsContext();
                            if (context != null) {
                                logStatement(functionName, "5");
                                if (appsSession != null) {
                                    logStatement(functionName, "10");
                                    // An AppsSessionException from this call reaches the catch
                                    // below, which maps its code to a status and rolls back the
                                    // new account.
                                    appsSession.validate();  
                                    logStatement(functionName, "15");
                                    logStatement(functionName, "20");
                                    logStatement(functionName, "25");
                                    logStatement(functionName, "30");
                                    // Commit is reached only after validate returns without
                                    // throwing, so account creation and first login succeed or
                                    // fail together.
                                    connection.commit();
                                    response.setStatus(200);
                                    endMethod(functionName);
                                } else {
                                    endMethod(functionName);
                                    response.setStatus(400);
                                }
                             } else {
                                endMethod(functionName);
                                response.setStatus(400);
                             }
                        }
                    }
                } else {
                    endMethod(functionName);
                    response.setStatus(400);
                }
            } else {
                endMethod(functionName);
                response.setStatus(400);
            }
        } catch(SQLException e) {
            response.setStatus(500);
            logStatement(functionName, e.getMessage());
            try { if (connection != null) connection.rollback(); } catch (SQLException ex) { logStatement(functionName, ex.getMessage());}
        } catch (AppsSession.AppsSessionException appsse) {
            // Connection, session reset and custom validation failures answer 500 with a JSON
            // message; bad credentials answer 401 with a message; an undecodable authorization
            // header gets a bare 400; other codes get 500.
            if(appsse.getErrorCode() == AppsSession.ERROR_CODE.CREATE_JDBC_CONNECTION) {
                response.getWriter().write("{" + "\"data\":{" + "\"messages\":[{" + "\"text\": \"Unable to create jdbc connection\"," + "\"mood\": \"assertive\"" + "}]" +  "}" + "}");
               response.setStatus(500);
                logStatement(functionName, appsse.getMessage());
                } else if(appsse.getErrorCode() == AppsSession.ERROR_CODE.RESETING_EXPIRE_SESSION) {
                response.getWriter().write("{" + "\"data\":{" + "\"messages\":[{" + "\"text\": \"Falied while resetting Expired Session\"," + "\"mood\": \"assertive\"" + "}]" +  "}" + "}");
                response.setStatus(500);
                logStatement(functionName, appsse.getMessage());
                } else if(appsse.getErrorCode() == AppsSession.ERROR_CODE.CUSTOM_VALIDATION) {
                response.getWriter().write("{" + "\"data\":{" + "\"messages\":[{" + "\"text\": \"Custom Validation fails\"," + "\"mood\": \"assertive\"" + "}]" +  "}" + "}");
                response.setStatus(500);
                logStatement(functionName, appsse.getMessage());
                } else if(appsse.getErrorCode() == AppsSession.ERROR_CODE.EXPIRED_OR_INVALID_USERNAME_PASSWORD) {
                response.getWriter().write("{" + "\"data\":{" + "\"messages\":[{" + "\"text\": \"The username and password combination is invalid.\"," + "\"mood\": \"assertive\"" + "}]" +  "}" + "}");
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                } else if(appsse.getErrorCode() == AppsSession.ERROR_CODE.DECODE_AUTHORIZATION_HEADER) {
                response.setStatus(400);
                } else {
                response.setStatus(500);
                logStatement(functionName, appsse.getMessage());
            }
            // Rollback runs for every session error code, after the status is chosen.
            try { if (connection != null) connection.rollback(); } catch (SQLException e) { logStatement(functionName, e.getMessage());}
        } catch(IOException e) {
            response.setStatus(500);
            logStatement(functionName, e.getMessage());
            try { if (connection != null) connection.rollback(); } catch (SQLException ex) { logStatement(functionName, ex.getMessage());}
        } catch (Exception e) {
            response.setStatus(500);
            logStatement(functionName, e.getMessage());
            try { if (connection != null) connection.rollback(); } catch (SQLException ex) { logStatement(functionName, ex.getMessage());}
        } finally {
            // Runs on every path: closes the last prepared statement and releases the connection
            // through the context last assigned; a failure here turns the status to 500 and tries
            // a rollback.
            try {
                if(ocstmt != null) {
                    ocstmt.close();
                }
                if(context != null){
                    context.releaseJDBCConnection();
                }
            } catch (SQLException e) {
                response.setStatus(500);
                logStatement(functionName, e.getMessage());
                try { if (connection != null) connection.rollback(); } catch (SQLException ex) { logStatement(functionName, ex.getMessage());}
            }
        }
    }

    /**
     * PUT is refused with 405 and the same Allow header as GET.
     */
    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(JSON_MIME_TYPE);
        response.setStatus(405);
        response.setHeader("Allow", "POST"); 
    }

    /**
     * DELETE is refused the same way, leaving POST as the only method that does work.
     */
    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(JSON_MIME_TYPE);
        response.setStatus(405);
        response.setHeader("Allow", "POST"); 
    }
}
