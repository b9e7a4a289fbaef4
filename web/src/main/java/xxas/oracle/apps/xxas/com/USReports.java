/*
 * Builds a PDF report for a report id by filling a PDF form template with XML data from database
 * packages and merging it with an instruction document. processTemplate is the entry point. It
 * sets the shared gLog from the request context, fetches two template codes through a stored
 * procedure, loads each template BLOB from xdo_lobs and passes both to buildAllRep. buildAllRep
 * runs buildMainSheet, which fills the main template through FormProcessor, and buildInstr, which
 * copies the instruction template unchanged, then merges the non-empty results in that order with
 * PDFDocMerger. Failures either surface as IllegalStateException or become HTTP status codes on
 * the response.
 */
package xxas.oracle.apps.xxas.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.common.AppsContext;
import oracle.apps.fnd.common.AppsLog;
import oracle.apps.xdo.common.pdf.util.PDFDocMerger;
import oracle.apps.xdo.template.FormProcessor;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.BLOB;

public class USReports {
	/**
	 * Shared by every method through the logging helpers; while it is null, which lasts until
	 * initLogging runs, all logging is skipped.
	 */
	protected AppsLog gLog;
	private static final String CLASS_NAME = "xxas.oracle.apps.xxas.com.USReports";
	private static final String RCS_ID = "$Id: USReports.java 4280 2019-01-18 09:37:43Z builduser $";

	/**
	 * Makes two database round trips: the first resolves the tax unit and year for reportId, and
	 * the second needs both as inputs to get_final_xml. Any SQLException or form-filling failure
	 * is rethrown as IllegalStateException, so the caller gets filled PDF bytes, or an empty
	 * stream when the XML BLOB is empty.
	 */
	public ByteArrayOutputStream buildMainSheet(String reportId, BLOB main_template,Connection jdbc,String numcopies1,String numcopies2) {
		final String METHOD_NAME = CLASS_NAME + ".buildMainSheet";
		startMethod(METHOD_NAME);
		InputStream in = null;
		OracleCallableStatement pst = null;
		BLOB localObj = null;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try {
			
			logStatement(METHOD_NAME, "10");
			// Out parameters 2 and 3 come back as integers and must be read before the close that
			// follows.
			OracleCallableStatement ps_ewt =(OracleCallableStatement) jdbc.prepareCall("begin" + " xxas_us_reports_pkg.get_w2_report_details " + "(:1,:2,:3); " + "end;");
			ps_ewt.setString(1, reportId);
			ps_ewt.registerOutParameter(2, Types.INTEGER);
			ps_ewt.registerOutParameter(3, Types.INTEGER);
			ps_ewt.execute();
			int taxunit= ps_ewt.getInt(2);
			int year= ps_ewt.getInt(3);
			ps_ewt.close();
			
			logStatement(METHOD_NAME, "taxUnitId "+taxunit);
			logStatement(METHOD_NAME, "year "+year);
			// The three nulls are literal SQL NULLs for the fourth to sixth arguments, so bind
			// position 5 is the seventh argument, registered as a VARCHAR out value.
			String sql1="begin " + ":1 := PAY_US_W2_INFO_PKG.get_final_xml (:2,:3,:4,null,null,null,:5); end;";
			logStatement(METHOD_NAME,sql1);
			pst = (OracleCallableStatement) jdbc.prepareCall(sql1);
			pst.registerOutParameter(1, OracleTypes.BLOB);
			pst.setString(2, reportId);
			pst.setInt(3,taxunit);
			pst.setInt(4, year);
			pst.registerOutParameter(5, Types.VARCHAR);
			pst.execute();
			
			String resultBLOB = pst.getString(5);
			logStatement(METHOD_NAME, "15");
			localObj = (BLOB) pst.getObject(1);
			logStatement(METHOD_NAME, "localObj length " + localObj.length());
			// A zero-length BLOB means there is no XML data for this id; the method then logs and
			// returns the still-empty bOut, which buildAllRep leaves out of the merge.
			if (localObj.length() != 0) {
				in = localObj.getBinaryStream();
				try {
					logStatement(METHOD_NAME, "17");
					// FormProcessor reads the template and data streams and writes the filled PDF
					// into bOut; both inputs are closed only after process() succeeds.
					FormProcessor fp = new FormProcessor();
					InputStream template = main_template.getBinaryStream();
					fp.setTemplate(template);
					fp.setData(in);
					fp.setOutput(bOut);
					fp.process();
					template.close();
					in.close();
					logStatement(METHOD_NAME, "20");
				} catch (Exception e) {
					logStatement(METHOD_NAME, "30");
					logStatement(METHOD_NAME, e.getMessage());
					// the report fails rather than go out without its main sheet
					throw new IllegalStateException(e);
				} finally {
					try {
						pst.close();
					} catch (SQLException se) {
						logStatement(METHOD_NAME, "40");
						logStatement(METHOD_NAME, se.getMessage());
					}
				}
			} else {
				logStatement(METHOD_NAME, "Error in retrieving xml data");
			}
		} catch (SQLException se50) {
			logStatement(METHOD_NAME, "50");
			logStatement(METHOD_NAME, se50.getMessage());
			throw new IllegalStateException(se50);
		}
		endMethod(METHOD_NAME);
		return bOut;
	}
		

	/**
	 * Copies the instruction template BLOB into memory byte for byte with no form filling, so the
	 * result is the stored document unchanged; read errors become IllegalStateException.
	 */
	public ByteArrayOutputStream buildInstr(String reportId, BLOB instr_template, Connection jdbc) {
		final String METHOD_NAME = CLASS_NAME + ".buildInstr";
		startMethod(METHOD_NAME);
		InputStream in = null;
		ByteArrayOutputStream bOut1 = new ByteArrayOutputStream();

		try {

			logStatement(METHOD_NAME, "17");
			// The length is used only in the log line; the copy loop below reads until the end of
			// the stream.
			int length=((int )instr_template.length());
			logStatement(METHOD_NAME,"length:"+length);
			int bufferSize = 1024;
	        in = instr_template.getBinaryStream();
	        byte[] buffer = new byte[bufferSize];
	        int len=-1;
	        // read returns -1 at the end of the stream, and writing only len bytes keeps a short
	        // final chunk, e.g. 2500 bytes copy as 1024, 1024 and 452.
	        while ((len = in.read(buffer)) != -1) {
	        	bOut1.write(buffer,0,len);
	        }
	        in.close();
			logStatement(METHOD_NAME, "20");
		} catch (Exception e) {
			logStatement(METHOD_NAME, "30");
			logStatement(METHOD_NAME, e.getMessage());
			throw new IllegalStateException(e);
		}
		endMethod(METHOD_NAME);
		return bOut1;
	}
		
		
		
	/**
	 * Unlike buildMainSheet, failures here are only logged: a SQL or form-filling error returns
	 * whatever bOut holds, possibly nothing, instead of throwing. The year is bound as a string.
	 */
	public ByteArrayOutputStream buildSumP11D(String reportId, BLOB summary_p11d_blob, Connection jdbc, String year) {
		final String METHOD_NAME = CLASS_NAME + ".buildSumP11D";
		startMethod(METHOD_NAME);
		OracleCallableStatement pst = null;
		InputStream in = null;
		BLOB localObj = null;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try {
			logStatement(METHOD_NAME, "10");

			pst = (OracleCallableStatement) jdbc
					.prepareCall("begin " + ":1 := hr_gb_process_p11d_entries_pkg.fetch_summary_xfdf_blob(:2,:3); end;");
			pst.registerOutParameter(1, OracleTypes.BLOB);
			pst.setString(2, reportId);
			pst.setString(3, year);
			pst.execute();
			localObj = (BLOB) pst.getObject(1);
			logStatement(METHOD_NAME, "15");
			// An empty data BLOB skips filling and returns the empty stream.
			if (localObj.length() != 0) {
				in = localObj.getBinaryStream();
				try {
					FormProcessor fp = new FormProcessor();
					fp.setTemplate(summary_p11d_blob.getBinaryStream());
					fp.setData(in);
					fp.setOutput(bOut);
					fp.process();
				} catch (Exception e) {
					logStatement(METHOD_NAME, "30");
					logStatement(METHOD_NAME, e.getMessage());
				} finally {
					try {
						pst.close();
					} catch (SQLException se) {
						logStatement(METHOD_NAME, "40");
						logStatement(METHOD_NAME, se.getMessage());
					}
				}
			}
		} catch (SQLException se50) {
			logStatement(METHOD_NAME, "50");
			logStatement(METHOD_NAME, se50.getMessage());
		}
		endMethod(METHOD_NAME);
		return bOut;
	}

	/**
	 * Collects at most two PDFs, main sheet first and then instructions, skipping a null template
	 * or an empty result, and merges them into one document. If only the instruction template is
	 * present, it lands at index 0 and the output holds just that document. Exceptions from
	 * buildMainSheet or buildInstr propagate to the caller.
	 */
	public ByteArrayOutputStream buildAllRep(Connection jdbc, String reportId, String number2, String number3, BLOB main_sheet_blob, BLOB instr_blob) {
		final String METHOD_NAME = CLASS_NAME + ".buildAllRep";
		startMethod(METHOD_NAME);
		
		ByteArrayOutputStream responseOutputStream = new ByteArrayOutputStream();
		// Sized for the two possible parts; arrCounter counts the filled slots so that the merge
		// array below holds no nulls.
		ByteArrayInputStream[] streamArr = new ByteArrayInputStream[2];
		int arrCounter = 0;
		logStatement(METHOD_NAME, "Assignment Action - " + reportId);
		// Main sheet
		
        if (main_sheet_blob != null) {
				ByteArrayOutputStream bOutMsp =buildMainSheet(reportId, main_sheet_blob,jdbc,number2,number3);
				if (bOutMsp.size() != 0) {
						
					logStatement(METHOD_NAME, "Building Main Sheet PDF");
					streamArr[arrCounter] = new ByteArrayInputStream(bOutMsp.toByteArray());
					arrCounter += 1;
				}
		}
			
			// Instruction sheet
			
			ByteArrayOutputStream responseOutputStream_instr= new ByteArrayOutputStream();
			if (instr_blob != null) {
				
				ByteArrayOutputStream bOut1 =buildInstr(reportId, instr_blob,jdbc);
				if (bOut1.size() != 0) {
					logStatement(METHOD_NAME,"Building Instruction PDF");
					streamArr[arrCounter] = new ByteArrayInputStream(bOut1.toByteArray());
					arrCounter += 1;
				
				}
			}
			logStatement(METHOD_NAME, "After building all PDF documents");

			// Trimmed to exactly arrCounter entries, e.g. length 2 when both parts are present and
			// length 1 when only one is.
			ByteArrayInputStream streamArray[] = new ByteArrayInputStream[arrCounter];

			for (int i = 0; i < arrCounter; i++) {
				streamArray[i] = streamArr[i];
			}

			logStatement(METHOD_NAME, "10");

			responseOutputStream = new ByteArrayOutputStream();

			// Merging the main sheet and instruction PDFs as one pdf document
			PDFDocMerger d = new PDFDocMerger(streamArray, responseOutputStream);

			// Merged pdf document is written to responseOutputStream
			d.mergePDFDocs();

			logStatement(METHOD_NAME, "After merging all PDF documents");

			endMethod(METHOD_NAME);

			return responseOutputStream;
	}
		/**
		 * Builds the report PDF; problems are logged and reported through the response status.
		 *  
		 * @param ctx        application context
		 * @param response   servlet response
		 * @param reportCode ad identifier
		 * @param reportId    object identifier
		 * @param sqlconn    database connection
		 * @return ByteArrayOutputStream
		 */
	public ByteArrayOutputStream processTemplate(AppsContext ctx, HttpServletResponse response, String reportCode, String reportId, Connection sqlconn)
		{
			// Runs first so that every log call in this request, including those inside
			// buildAllRep, writes through the context's log.
			initLogging(ctx);
			final String METHOD_NAME = CLASS_NAME + ".processTemplate";
			startMethod(METHOD_NAME);
			ByteArrayOutputStream bOut = null;
			OracleCallableStatement callableStmt = null;
			OracleCallableStatement pst = null;
			BLOB main_sheet = null;
			BLOB instr = null;
			String main_sheet_id = null;
			String instr_id = null;
			logStatement(METHOD_NAME, "5");

			bOut = new ByteArrayOutputStream();
			try {
				// Both values must be present; otherwise the response gets 400 and the empty
				// stream is returned without touching the database.
				if (reportCode != null && reportId != null) {
					logStatement(METHOD_NAME, "15");
					try {

						logStatement(METHOD_NAME, "Fetching Main template");
						// get_templates maps reportId to the lob codes of the main and instruction
						// templates, returned as out parameters 2 and 3.
						callableStmt = (OracleCallableStatement) sqlconn.prepareCall("begin xxas_us_reports_pkg.get_templates(:1,:2,:3); end;");

						callableStmt.setString(1, reportId);
						callableStmt.registerOutParameter(2, Types.VARCHAR);
						callableStmt.registerOutParameter(3, Types.VARCHAR);
						callableStmt.execute();
						logStatement(METHOD_NAME, "16");
						main_sheet_id = callableStmt.getString(2);
						instr_id = callableStmt.getString(3);
						logStatement(METHOD_NAME, "mainTemplate " + main_sheet_id);
						logStatement(METHOD_NAME, "instrTemplate " + instr_id);

						// One statement is run twice, with parameter 1 rebound from the main
						// template code to the instruction code; each lookup takes the first row
						// whose file type is RTF or PDF.
						pst = (OracleCallableStatement) sqlconn.prepareCall("select file_data from xdo_lobs where lob_code = :1 AND xdo_file_type in('RTF','PDF')");
						pst.setString(1, main_sheet_id);
						ResultSet rs = pst.executeQuery();
						rs.next();
						main_sheet = (BLOB) rs.getObject(1);
						logStatement(METHOD_NAME, "main sheet length" + main_sheet.length());
						logStatement(METHOD_NAME, "Fetching the Instruction template");
						pst.setString(1, instr_id);
						ResultSet rs1 = pst.executeQuery();
						rs1.next();
						instr = (BLOB) rs1.getObject(1);						

					} catch (SQLException se) {
						// A database failure here sets 500 and returns the empty stream early; the
						// outer finally still closes callableStmt.
						logStatement(METHOD_NAME, se.getMessage());
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						return bOut;
					} finally {
						try {
							pst.close();

						} catch (SQLException se) {
							logStatement(METHOD_NAME, se.getMessage());
						}
					}

					logStatement(METHOD_NAME, "20");

					// Building the merged report PDF
					String number2 = null;
					String number3 = null;
					// number2 and number3 are null and reach buildMainSheet as its copy-count
					// arguments. If buildAllRep throws, for example with the IllegalStateException
					// from buildMainSheet, bOut keeps the empty stream and the catch below sets
					// 500 instead of the 200 that follows.
					bOut = buildAllRep(sqlconn, reportId, number2, number3, main_sheet, instr);
					logStatement(METHOD_NAME, "30");
					response.setStatus(HttpServletResponse.SC_OK);
					endMethod(METHOD_NAME);					
				}
				else{
					endMethod(METHOD_NAME);
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);					
				}
			}

			catch (Exception e) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				logStatement(METHOD_NAME, e.getMessage());
			}

			finally {
				try {

					// The null checks cover the paths that leave the statements unassigned, such
					// as the 400 branch; a close failure also replaces any earlier status with
					// 500.
					if (callableStmt != null) {
						callableStmt.close();
					}

					if (pst != null) {
						pst.close();
					}
				} catch (SQLException e) {

					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					logStatement(METHOD_NAME, e.getMessage());
				}

			}
			return (bOut);
		}
		
		
		/**
		 * Must run before any logging; if the context returns no log, all the helpers below stay
		 * silent.
		 */
		private void initLogging(AppsContext ctx) {
			gLog = ctx.getAppsLog();
		}
	
		/**
		 * Writes only when a log is set and the STATEMENT level is enabled; otherwise the message
		 * built by the caller is discarded.
		 */
		private void logStatement(final String pMethodName, final String pText) {
			if ((gLog != null) && (gLog.isEnabled(AppsLog.STATEMENT))) {
				gLog.write(pMethodName, pText, AppsLog.STATEMENT);
			}
		}
	
		/**
		 * Pairs with endMethod to mark entry and exit at PROCEDURE level; endMethod is not reached
		 * on paths that throw or return early.
		 */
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
