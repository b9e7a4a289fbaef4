/*
 * Handles sign-in over POST by passing the request body and session cookie to database login
 * procedures and writing the JSON text they return. doPost first calls a refresh procedure, and an
 * error flag of 0 ends the request there with a commit. On any other flag it either challenges for
 * Basic credentials or validates the AppsSession, then sets session language info and checks
 * whether a second factor is required before committing. AppsSession failures are mapped to status
 * codes, and for rejected credentials the decoded Basic user and password go to a procedure that
 * supplies the 401 message. GET, PUT and DELETE answer 405.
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
import oracle.apps.fnd.common.WebRequestUtil;
import oracle.apps.fnd.security.Base64;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public class SignIn extends HttpServlet
{
	/**
	 * One servlet instance serves every request, so each doPost overwrites this from its own
	 * context; the log helpers skip writing while it is still null.
	 */
	private AppsLog gLog;
	private final String JSON_MIME_TYPE = "application/json";

	/**
	 * Initializes the logger from the given context.
	 *
	 * @param ctx
	 */
	private void initLogging(WebAppsContext ctx) {
		gLog = (AppsLog) ctx.getLog();
	}

	/**
	 * Print Message to logs
	 */
	private void logStatement(String pMethodName, String pMessage) {
		if (gLog != null) {
			if (gLog.isEnabled(AppsLog.STATEMENT)) {
				gLog.write(pMethodName, pMessage, AppsLog.STATEMENT);
			}
		}
	}

	/**
	 * Together with endMethod this brackets doPost in the log at PROCEDURE level.
	 */
	private void startMethod(String pMethodName) {
		if (gLog != null) {
			if (gLog.isEnabled(AppsLog.PROCEDURE)) {
				gLog.write(pMethodName, "begin", AppsLog.PROCEDURE);
			}
		}
	}

	private void endMethod(String pMethodName) {
		if (gLog != null) {
			if (gLog.isEnabled(AppsLog.PROCEDURE)) {
				gLog.write(pMethodName, "end", AppsLog.PROCEDURE);
			}
		}
	}

	/**
	 * Whitespace-only text counts as empty, e.g. "  " gives true; used for the Authorization
	 * header and the decoded user name.
	 */
	public static boolean isNullOrEmpty(String pStringToCheck) {
		return (pStringToCheck == null || "".equals(pStringToCheck.trim()))
				? true
				: false;
	}


	/**
	 * Only POST is served; GET gets 405 with an Allow header and no body.
	 */
	@Override
	protected void doGet( HttpServletRequest request,
	HttpServletResponse response ) throws ServletException, IOException {
		response.setContentType(JSON_MIME_TYPE);
		response.setStatus(405);
		response.setHeader("Allow", "POST");
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException  {
		response.setContentType(JSON_MIME_TYPE);
		startMethod("doPost");
		// Declared outside the try so the catch blocks and finally can roll back, close the
		// statements and release the connection.
		AppsSession gAppsSession = null;
		WebAppsContext gWebAppsContext = null;
		Connection gJDBCConnection = null;

		OracleCallableStatement gDispatcher = null;
		OracleCallableStatement gDispatcher1 = null;
		OracleCallableStatement gDispatcher2 = null;
		OracleCallableStatement gDispatcher3 = null;
		String[] gSplitBasicAuth = new String[] { null, null };
		String gAuthorizationHeader = request.getHeader("Authorization");

		try {
			// The constructor can throw AppsSessionException, which is mapped to a status by its
			// error code in the handler further down.
			gAppsSession = new AppsSession(request, response, null);

			gWebAppsContext = gAppsSession.getWebAppsContext();
			initLogging(gWebAppsContext);
			gJDBCConnection = gWebAppsContext.getJDBCConnection();
			// Auto-commit is off so the procedure calls share one transaction, committed only on
			// the success paths and rolled back in the error handlers.
			gJDBCConnection.setAutoCommit(false);

			// Get the request Body
			StringBuffer jb = new StringBuffer();
			String line = null;
			if (request == null){
				endMethod("doPost");
				response.setStatus(400);
				return;
			}
			
			// readLine drops line breaks, so a body sent over several lines reaches the database
			// as one joined string.
			BufferedReader reader = request.getReader();
			while ((line = reader.readLine()) != null) {
				jb.append(line);
			}
			reader.close();
			if (jb == null){
				endMethod("doPost");
				response.setStatus(400);
				return;
			}
			// Out parameters 4 and 5 return an error flag and a message; a flag of 0 means the
			// message is the complete response body.
			final String gQuery = "begin xxas_login_pkg.do_refresh_on_change(:1,:2, :3, :4, :5); end; ";
			String gSessionCookieValue = WebRequestUtil.getSessionCookie(request, response, gWebAppsContext);
			String gLoginChannel = "SIGNIN";

			gDispatcher = (OracleCallableStatement) gJDBCConnection
					.prepareCall(gQuery);
			gDispatcher.setString(1, jb.toString());
			gDispatcher.setString(2, gLoginChannel);
			gDispatcher.setString(3, gSessionCookieValue);
			gDispatcher.registerOutParameter(4, OracleTypes.INTEGER);
			gDispatcher.registerOutParameter(5, OracleTypes.VARCHAR);
			gDispatcher.execute();

			// getInt yields 0 for a SQL NULL, so a null flag takes the success branch.
			Integer gErrorFlag = gDispatcher.getInt(4);
			String gMessage = gDispatcher.getString(5);
			if (gErrorFlag == 0) {
				logStatement("doPost", "2");
				response.getWriter().write(gMessage);
				gJDBCConnection.commit();
				response.setStatus(200);
				endMethod("doPost");
				return;
			} else if (gAuthorizationHeader == null) {
				response.setHeader("WWW-Authenticate",
						"Basic realm=\"Applications Logon\"");
				response.setStatus(401);
				endMethod("doPost");
				return;
			} else {
			
				if (gWebAppsContext != null) {
					logStatement("doPost", "5");
					if (gAppsSession != null) {
						logStatement("doPost", "10");
						// An AppsSessionException raised here skips the steps below and is handled
						// by error code in the outer catch.
						gAppsSession.validate();
						logStatement("doPost", "15");
					}
					logStatement("doPost", "20");
				}
			}
			logStatement("doPost", "25");

			// Read again after validation so the following calls use the cookie value current at
			// this point.
			gSessionCookieValue = WebRequestUtil.getSessionCookie(request, response, gWebAppsContext);
			String gDeviceHeader = request.getHeader("X-Com-ApplaudSolutions-Device");
			// The check is a plain substring match, so only the exact text "device":"android" with
			// no spaces triggers the secure cookie header.
			if(gDeviceHeader != null && gDeviceHeader.contains("\"device\":\"android\"")){
				XxasUtil.setSecureHeader(request, response, gWebAppsContext.getSessionCookieName(), gSessionCookieValue);
			}
			
			if (jb == null){
				endMethod("doPost");
				response.setStatus(400);
				return;
			}
			// setting Front-end or Locale from Request
			final String gSetNLSInfoQuery = "begin xxas_login_pkg.set_session_nls_info(:1, :2, :3, :4); end; ";
			gDispatcher2 = (OracleCallableStatement) gJDBCConnection
					.prepareCall(gSetNLSInfoQuery);
			gDispatcher2.setString(1, jb.toString());
			gDispatcher2.setString(2, gSessionCookieValue);
			gDispatcher2.registerOutParameter(3, OracleTypes.INTEGER);
			gDispatcher2.registerOutParameter(4, OracleTypes.VARCHAR);
			gDispatcher2.execute();

			final Integer gErrorFlag2 = gDispatcher2.getInt(3);
			final String gMessage2 = gDispatcher2.getString(4);
			if (gErrorFlag2 != 0) {
				endMethod("doPost");
				response.getWriter().write(gMessage2);
				response.setStatus(400);
				return;
			}

			
			logStatement("doPost", "30");

			try {
				// Parameter 1 names the setting looked up and parameter 5 passes the request URI;
				// output 2 is the 2FA flag and output 4 the redirect target.
				final String gquery = "begin xxas_com_2fa_pkg.get_user_details(:1,:2,:3,:4,:5); end;";
				gDispatcher3 = (OracleCallableStatement) gJDBCConnection
						.prepareCall(gquery);
				gDispatcher3.setString(1, "XXAS_2FA_REQUIRED");
				gDispatcher3.registerOutParameter(2, OracleTypes.VARCHAR);
				gDispatcher3.registerOutParameter(3, OracleTypes.VARCHAR);
				gDispatcher3.registerOutParameter(4, OracleTypes.VARCHAR);
				gDispatcher3.setString(5, request.getRequestURI());
				gDispatcher3.execute();
				String multiFactorAuth = gDispatcher3.getString(2);
				gDispatcher3.getString(3);
				String redirect = gDispatcher3.getString(4);
				
				// Only an exact "Y" sends the 2FA reply, e.g.
				// {"data":{"isMultiFactorAuth":true,"redirect":"<value>","target":"modal"}}; any
				// other value gives 200 with an empty body.
				if("Y".equals(multiFactorAuth)){
					response.getWriter().write("{\"data\":{" + "\"isMultiFactorAuth\":true," + "\"redirect\":\""+ redirect +"\"" + 
							"," +"\"target\""+":"+"\""+"modal"+"\""+"}" + "}");
					response.setStatus(200);
				} else{
					response.setStatus(200);
				}
			} catch (final Exception e) {
				// sign-in does not complete when the 2FA lookup fails
				response.setStatus(500);
				logStatement("doPost", e.getMessage());
				try {
					if (gJDBCConnection != null)
						gJDBCConnection.rollback();
				} catch (SQLException sqle1) {
					logStatement("doPost", sqle1.getMessage());
				}
				endMethod("doPost");
				return;
			} finally {
				try {
					if (gDispatcher3 != null) {
						gDispatcher3.close();
					}
				} catch (final SQLException e) {
				}
			}

			// Reached only when the refresh flag was non-zero and validation, NLS info and the 2FA
			// lookup all succeeded.
			gJDBCConnection.commit();
			endMethod("doPost");
		} catch (final SQLException sqle) {
			response.setStatus(500);
			logStatement("doPost", sqle.getMessage());
			try {
				if (gJDBCConnection != null)
					gJDBCConnection.rollback();
			} catch (SQLException sqlexx) {
				logStatement("doPost", sqlexx.getMessage());
			}
		} catch (final AppsSession.AppsSessionException se) {
			if (se.getErrorCode() == AppsSession.ERROR_CODE.CREATE_JDBC_CONNECTION) {
				response.getWriter().write(
						"{\"data\":{\"messages\":[{"
								+ "\"text\": \"Unable to create jdbc connection\","
								+ "\"mood\": \"assertive\"" + "}]}}");
				response.setStatus(500);
				logStatement("doPost", se.getMessage());

			} else if (se.getErrorCode() == AppsSession.ERROR_CODE.RESETING_EXPIRE_SESSION) {
				response.getWriter().write(
						"{\"data\":{\"messages\":[{"
								+ "\"text\": \"Falied while resetting Expired Session\","
								+ "\"mood\": \"assertive\"" + "}]}}");
				response.setStatus(500);
				logStatement("doPost", se.getMessage());
			} else if (se.getErrorCode() == AppsSession.ERROR_CODE.CUSTOM_VALIDATION) {
				response.getWriter().write(
						"{\"data\":{\"messages\":[{"
								+ "\"text\": \"Custom Validation fails\","
								+ "\"mood\": \"assertive\"" + "}]}}");
				response.setStatus(401);
				logStatement("doPost", se.getMessage());

			} else if (se.getErrorCode() == AppsSession.ERROR_CODE.EXPIRED_OR_INVALID_USERNAME_PASSWORD) {
				if (!isNullOrEmpty(gAuthorizationHeader)
						&& gAuthorizationHeader.toUpperCase().startsWith("BASIC ")) {
					logStatement("doPost", "35");
					// 6 is the length of "BASIC ", matched case-insensitively above, e.g. "Basic
					// xyz" leaves "xyz".
					String gBasicAuthString = gAuthorizationHeader.substring(6);
					String gBase64DecodedAuth = null;

					try {
						gBase64DecodedAuth = Base64.decode(gBasicAuthString);
					} catch (Exception ebase64) {
						response.setStatus(400);
						return;
					}
					// Limit 2 keeps further colons in the password, e.g. "u:a:b" gives user "u"
					// and password "a:b"; with no colon the array has one element and the password
					// is passed as null.
					gSplitBasicAuth = gBase64DecodedAuth.split(":", 2);
					if (!isNullOrEmpty(gSplitBasicAuth[0])) {
						try {
							logStatement("doPost", "45");
							final String gQueryLogin = "begin xxas_login_pkg.get_login_error_message(:1,:2,:3,:4); end; ";
							// gJDBCConnection is still null when the exception came from the
							// AppsSession constructor, so the connection is fetched from the
							// context here.
							gJDBCConnection = gWebAppsContext
									.getJDBCConnection();
							gJDBCConnection.setAutoCommit(false);
							gDispatcher1 = (OracleCallableStatement) gJDBCConnection
									.prepareCall(gQueryLogin);
							gDispatcher1.setString(1, gSplitBasicAuth[0]);
							gDispatcher1.setString(2, gSplitBasicAuth.length > 1 ? gSplitBasicAuth[1] : null);
							gDispatcher1.registerOutParameter(3,
									OracleTypes.INTEGER);
							gDispatcher1.registerOutParameter(4,
									OracleTypes.VARCHAR);
							gDispatcher1.execute();
							Integer gErrorFlag1 = gDispatcher1.getInt(3);
							String gMessage1 = gDispatcher1.getString(4);
							// Both branches answer 401 with the procedure's message; only the log
							// marker differs.
							if (gErrorFlag1 != 0) {
								logStatement("doPost", "50");
								endMethod("doPost");
								response.getWriter().write(gMessage1);
								response.setStatus(401);
							} else {
								logStatement("doPost", "55");
								endMethod("doPost");
								response.getWriter().write(gMessage1);
								response.setStatus(401);
							}
						} catch (SQLException sqle1) {
							logStatement("doPost", "60");
							response.setStatus(500);
							logStatement("doPost", sqle1.getMessage());
						}
					} else {
						logStatement("doPost", "65");
						response.setHeader("WWW-Authenticate",
								"Basic realm=\"Applications Logon\"");
						response.setStatus(401);
					}
				} else {
					logStatement("doPost", "40");

					response.setHeader("WWW-Authenticate",
							"Basic realm=\"Applications Logon\"");
					response.setStatus(401);

				}
				// Returns before the shared rollback below; the finally block still closes the
				// statements and releases the connection.
				return;
			} else if (se.getErrorCode() == AppsSession.ERROR_CODE.DECODE_AUTHORIZATION_HEADER) {
				response.setStatus(400);
			} else {
				response.setStatus(500);
				logStatement("doPost", se.getMessage());
			}
			try {
				if (gJDBCConnection != null)
					gJDBCConnection.rollback();
			} catch (SQLException sqle1) {
				logStatement("doPost", sqle1.getMessage());
			}
		} catch (final IOException e) {
			response.setStatus(500);
			logStatement("doPost", e.getMessage());
			try {
				if (gJDBCConnection != null)
					gJDBCConnection.rollback();
			} catch (SQLException sqle1) {
				logStatement("doPost", sqle1.getMessage());
			}
		} catch (final Exception e) {
			response.setStatus(500);
			logStatement("doPost", e.getMessage());
			try {
				if (gJDBCConnection != null)
					gJDBCConnection.rollback();
			} catch (SQLException sqle1) {
				logStatement("doPost", sqle1.getMessage());
			}
		} finally {
			// Closes the refresh, NLS and login statements and hands the connection back to the
			// context; a close failure sets 500 and rolls back.
			try {
				if (gDispatcher != null)
					gDispatcher.close();
				if (gDispatcher2 != null)
					gDispatcher2.close();
				if (gDispatcher1 != null)
					gDispatcher1.close();
				if (gWebAppsContext != null) {
					gWebAppsContext.releaseJDBCConnection();
				}
			} catch (SQLException e) {
				response.setStatus(500);
				logStatement("doPost", e.getMessage());
				try {
					if (gJDBCConnection != null)
						gJDBCConnection.rollback();
				} catch (SQLException sqle1) {
					logStatement("doPost", sqle1.getMessage());
				}
			}
		}

	}
	
	/**
	 * PUT is refused the same way as GET.
	 */
	@Override
	protected void doPut(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		response.setContentType(JSON_MIME_TYPE);
		response.setStatus(405);
		response.setHeader("Allow", "POST");
	}
	
	
	/**
	 * DELETE is refused the same way as GET and PUT.
	 */
	@Override
	protected void doDelete(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(JSON_MIME_TYPE);
		response.setStatus(405);
		response.setHeader("Allow", "POST");
	}
}
