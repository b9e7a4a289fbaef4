package xxas.oracle.apps.xxas.com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.common.AppsContext;
import oracle.apps.fnd.common.AppsLog;

public class TemplateMerger {
	protected AppsLog gLog;
	private static final String CLASS_NAME = "xxas.oracle.apps.xxas.com.TemplateMerger";
	private static final String RCS_ID = "$Id: TemplateMerger.java 4280 2019-01-18 09:37:43Z builduser $";

	/**
	 * Builds the requested report and writes it to the response.
	 * Problems are logged and reported through the response status.
	 * 
	 * @param ctx        application context
	 * @param response   servlet response
	 * @param reportCode reportCode identifier
	 * @param reportId     object identifier
	 */
	public void processTemplate(AppsContext ctx, HttpServletResponse response, String reportCode, String reportId) {
		initLogging(ctx);
		final String METHOD_NAME = CLASS_NAME + ".processTemplate";
		startMethod(METHOD_NAME);
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		logStatement(METHOD_NAME, "5");
		String reportCode1 = "PERGBP11D";
        String reportCode2 = "PAYUSW2";

		try {
			Connection sqlconn = ctx.getJDBCConnection();
			sqlconn.setAutoCommit(false);
			if (reportCode != null && reportId != null) {
				logStatement(METHOD_NAME, "10");
				if (reportCode.equals(reportCode1)) {
					logStatement(METHOD_NAME, "15");
					bOut = new GBP11dReport().processTemplate(ctx, response, reportCode, reportId, sqlconn);
					logStatement(METHOD_NAME, "20");
				}
		else if (reportCode.equals(reportCode2)) 
		{ logStatement(METHOD_NAME, "15");
				bOut = new USReports().processTemplate(ctx, response, reportCode, reportId,sqlconn);
				logStatement(METHOD_NAME, "20");
		}
			
			logStatement(METHOD_NAME, "40");
			bOut.writeTo(response.getOutputStream());
			endMethod(METHOD_NAME);
			return;
			} else {
				endMethod(METHOD_NAME);
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
		} catch (SQLException se) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logStatement(METHOD_NAME, se.getMessage());
		} catch (IOException ioe) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logStatement(METHOD_NAME, ioe.getMessage());
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logStatement(METHOD_NAME, e.getMessage());
		}
	}

	private void initLogging(AppsContext ctx) {
		gLog = ctx.getAppsLog();
	}

	private void logStatement(final String pMethodName, final String pText) {
		if ((gLog != null) && (gLog.isEnabled(AppsLog.STATEMENT))) {
			gLog.write(pMethodName, pText, AppsLog.STATEMENT);
		}
	}

	private void startMethod(final String pMethodName) {
		if ((gLog != null) && (gLog.isEnabled(AppsLog.PROCEDURE))) {
			gLog.write(pMethodName, "begin", AppsLog.PROCEDURE);
		}
	}

	private void endMethod(final String pMethodName) {
		if ((gLog != null) && (gLog.isEnabled(AppsLog.PROCEDURE))) {
			gLog.write(pMethodName, "end", AppsLog.PROCEDURE);
		}
	}
}
