package xxas.oracle.apps.xxas.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.common.AppsContext;
import oracle.apps.fnd.common.AppsLog;
import oracle.apps.xdo.common.pdf.util.PDFDocMerger;
import oracle.apps.xdo.template.FOProcessor;
import oracle.apps.xdo.template.FormProcessor;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.BLOB;
import oracle.sql.NUMBER;

/**
 * Renders each P11D section to PDF from a stored template and data fetched through PL/SQL, then
 * merges the sections into one document. Failures are logged and yield empty streams rather than
 * exceptions.
 */
public class GBP11dReport {
	protected AppsLog gLog;
	/**
	 * Used as the prefix for every log module name in this class.
	 */
	private static final String CLASS_NAME = "xxas.oracle.apps.xxas.com.GBP11dReport";
	private static final String RCS_ID = "$Id$";
	
	/**
	 *  Builds PDF files for Address P11d using the templates and xml files
	 *  @param assAction the assignment action,
	 *  @param blob the xsl template to be used to build this file,
	 *  @param connection database connection.
	 *  @return ByteArrayOutputStream the resulting pdf file.
	 */
	public ByteArrayOutputStream buildAddr (String assAction, BLOB blob, Connection connection, 
											String paramBgId, String paramTaxYear) {
		final String METHOD_NAME = CLASS_NAME + ".buildAddr";
        startMethod(METHOD_NAME);
		OracleCallableStatement stmt = null;
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		BLOB tXFDFBlob =  null;
		try {
			
			// Numbered messages mark progress, so the log shows the last step reached before a
			// failure.
			logStatement(METHOD_NAME, "10");
			stmt = (OracleCallableStatement) connection.prepareCall("begin :1 := hr_gb_process_p11d_entries_pkg.fetch_address_xfdf_blob(:2,:3,:4); end;");
			stmt.registerOutParameter(1, Types.BLOB);
			stmt.setString(2, assAction);
			stmt.setString(3, paramBgId);
			stmt.setString(4, paramTaxYear);
			
			 
			stmt.execute();
			// The function must return a BLOB, not null. An empty BLOB is how it signals that
			// there is no address page, and the length test below relies on that.
			tXFDFBlob = (BLOB) stmt.getObject(1);
						
			logStatement(METHOD_NAME, "15");
			// An empty BLOB skips rendering, and the empty stream returned is then left out of the
			// merge by buildAllRep.
			if (tXFDFBlob.length()!=0)
			{
			  InputStream xmlData = tXFDFBlob.getBinaryStream();
			  
			  try{
				logStatement(METHOD_NAME, "17");
		    	FormProcessor processor = new FormProcessor();
		    	processor.setTemplate(blob.getBinaryStream());
		    	processor.setData(xmlData);
				// Output the file
				processor.setOutput(pdfStream);
				// Process the form processor, the xsl template and the xml data
				// are loaded
				processor.process();
				logStatement(METHOD_NAME, "20");
			  } catch (Exception e) {
				logStatement(METHOD_NAME, "30");
				logStatement(METHOD_NAME, e.getMessage());
			  } finally {
				  try{
					  stmt.close();
				  } catch (java.sql.SQLException s){
					  logStatement(METHOD_NAME, "40");					  
					  logStatement(METHOD_NAME, s.getMessage());
				  }
			  }
			}
			endMethod(METHOD_NAME) ;
			return pdfStream;
		} catch (SQLException sql) {
			logStatement(METHOD_NAME, "50");
			logStatement(METHOD_NAME, sql.getMessage());
			endMethod(METHOD_NAME) ;
			return pdfStream;
		}
    }

	
	/**
	 *  Builds PDF files for Main P11d using the templates and xml files
	 *  @param assAction the assignment action,
	 *  @param blob the xsl template to be used to build this file,
	 *  @param connection database connection.
	 *  @return ByteArrayOutputStream the resulting pdf file.
	 */
	public ByteArrayOutputStream buildMainP11D (String assAction, BLOB blob, Connection connection) {

		final String METHOD_NAME = CLASS_NAME + ".buildMainP11D";
        startMethod(METHOD_NAME);
		OracleCallableStatement stmt = null;
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		BLOB tXFDFBlob =  null;
		try {   
			logStatement(METHOD_NAME, "10");
		    stmt = (OracleCallableStatement) connection.prepareCall("begin :1 := hr_gb_process_p11d_entries_pkg.fetch_p11d_rep_data_blob(:2); end;");
		    stmt.registerOutParameter(1, Types.BLOB);
		    stmt.setString(2, assAction);
		    stmt.execute();
		    tXFDFBlob = (BLOB) stmt.getObject(1);
		      
			logStatement(METHOD_NAME, "15");
		    // Unlike the address and summary builders, there is no empty-BLOB test here. An empty
		    // result goes straight to the processor, and any failure is only logged.
		    InputStream xmlData = tXFDFBlob.getBinaryStream();
		      
			try {
			  logStatement(METHOD_NAME, "17");
				  // Call the xsl processing class
			  FormProcessor processor = new FormProcessor();
			  processor.setTemplate(blob.getBinaryStream());
			  processor.setData(xmlData);
				// Output the file
			  processor.setOutput(pdfStream);
				// Process the form processor, the xsl template and the xml data
				// are loaded
			  processor.process();
			  
			  logStatement(METHOD_NAME, "20");
			} catch (Exception e) {
			  logStatement(METHOD_NAME, "30");
			  logStatement(METHOD_NAME, e.getMessage());
			}  finally {
			  try{
				  stmt.close();
			  } catch (java.sql.SQLException s){
				  logStatement(METHOD_NAME, "40");
				  logStatement(METHOD_NAME, s.getMessage());
			  }
		    }
			  
			endMethod(METHOD_NAME) ;
			return pdfStream;
		} catch (SQLException sql) {
		    logStatement(METHOD_NAME, "50");
		    logStatement(METHOD_NAME, sql.getMessage());
		    endMethod(METHOD_NAME) ;
		    return pdfStream;
		}
    }

	
	/**
	 *  Builds PDF files for Summary P11d using the templates and xml files
	 *  @param assAction the assignment action,
	 *  @param blob the xsl template to be used to build this file,
	 *  @param connection database connection.
	 *  @return ByteArrayOutputStream the resulting pdf file.
	 */
	public ByteArrayOutputStream buildSumP11D (String assAction, BLOB blob, Connection connection, 
											   String issueDt) {

		final String METHOD_NAME = CLASS_NAME + ".buildSumP11D";
        startMethod(METHOD_NAME);
		OracleCallableStatement stmt = null;
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		BLOB tXFDFBlob =  null;
		try {   
			  
			logStatement(METHOD_NAME, "10");
		    stmt = (OracleCallableStatement) connection.prepareCall("begin :1 := hr_gb_process_p11d_entries_pkg.fetch_summary_xfdf_blob(:2,:3); end;");
		    stmt.registerOutParameter(1, Types.BLOB);
		    stmt.setString(2, assAction);
		    stmt.setString(3, issueDt);
		      
		    stmt.execute();
		    
		    tXFDFBlob = (BLOB) stmt.getObject(1);
		    logStatement(METHOD_NAME, "15");
		    // An empty summary BLOB yields an empty stream, which buildAllRep leaves out of the
		    // merge.
		    if (tXFDFBlob.length()!=0)
		    {
		      InputStream xmlData = tXFDFBlob.getBinaryStream();
			  
			  try{
				  FormProcessor processor = new FormProcessor();
				  processor.setTemplate(blob.getBinaryStream());
				  processor.setData(xmlData);
					// Output the file
				  processor.setOutput(pdfStream);
					// Process the form processor, the xsl template and the xml data
					// are loaded
				  processor.process();
			  } catch (Exception e) {
				  logStatement(METHOD_NAME, "30");
				  logStatement(METHOD_NAME, e.getMessage());
			  }  finally {
				  try{
					  stmt.close();
				  } catch (java.sql.SQLException s){
					  logStatement(METHOD_NAME, "40");					  
					  logStatement(METHOD_NAME, s.getMessage());
				  }
			  }
		    }
			endMethod(METHOD_NAME) ;
			return pdfStream;
		} catch (SQLException sql) {
			  logStatement(METHOD_NAME, "50");
			  logStatement(METHOD_NAME, sql.getMessage());
			  endMethod(METHOD_NAME) ;
			  return pdfStream;
		}
    }
	
	/**
	 *  Builds PDF files for WS1 using the templates and xml files
	 *  @param assAction the assignment action,
	 *  @param blob the xsl template to be used to build this file,
	 *  @param connection database connection.
	 *  @return ByteArrayOutputStream the resulting pdf file.
	 */
	public ByteArrayOutputStream buildWS1 (String assAction, BLOB blob,Connection connection) {

		final String METHOD_NAME = CLASS_NAME + ".buildWS1";
        startMethod(METHOD_NAME);
		OracleCallableStatement stmt = null;
		ByteArrayInputStream[] bAIS;
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		try {   
			  
			logStatement(METHOD_NAME, "10");
		    // Parameter 3 returns the number of rows the cursor will deliver, and the array below
		    // is sized from it.
		    stmt = (OracleCallableStatement) connection.prepareCall("begin :1 := hr_gb_process_p11d_entries_pkg.fetch_ws1_ref_cursor(:2,:3); end;");
		    stmt.registerOutParameter(1, OracleTypes.CURSOR);
		    stmt.setString(2, assAction);
		    stmt.registerOutParameter( 3, OracleTypes.NUMBER );
		    
		    stmt.execute();
		   
			logStatement(METHOD_NAME, "15");
		    // The ref cursor is read one column per row, where each row carries one worksheet's
		    // data as text.
		    ResultSet cursor = stmt.getCursor(1);
		    NUMBER tnumber = stmt.getNUMBER( 3 );
		    int tcount = tnumber.intValue() ;
		   
			logStatement(METHOD_NAME, "20");
		    // A count of zero skips rendering and returns the empty stream, so this worksheet is
		    // left out of the combined PDF.
		    if (tnumber.longValue()!=0){
		      // Parameter 3 sizes this array, so the cursor must return exactly that many rows.
		      // More rows overflow the array and end in the catch below. Fewer rows leave null
		      // slots that are handed to the merger.
		      bAIS = new ByteArrayInputStream[tcount];
			  
			  try{
				logStatement(METHOD_NAME, "30");
		        int ltcount =0;
		        while(cursor.next())
		        {
				  logStatement(METHOD_NAME, "40");
				  // Each cursor row is rendered into its own stream so that it becomes a separate
				  // document for the merger.
				  pdfStream = new ByteArrayOutputStream();
		          String xmlData = cursor.getString(1);
		          FormProcessor ws1Processor = new FormProcessor();
		          // The template is re-read from the BLOB for every row, because each processor
		          // consumes its own template stream.
		          ws1Processor.setTemplate(blob.getBinaryStream());
		          ws1Processor.setDataString(xmlData);
					// Output the file
		          ws1Processor.setOutput(pdfStream);
					// Process the form processor, the xsl template and the xml data
					// are loaded
		          ws1Processor.process();
		          // The rendered bytes are copied out before the stream reference is replaced for
		          // the next row.
		          bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
				  pdfStream.close();
		          ltcount++;
				  logStatement(METHOD_NAME, "50");
		        }
		        // If anything in the loop or the merge throws, pdfStream still points at the last
		        // stream assigned. The method returns that, which may be one worksheet or an empty
		        // stream rather than the merged set.
		        pdfStream = new ByteArrayOutputStream();
		        PDFDocMerger merger = new PDFDocMerger(bAIS, pdfStream);
		        merger.mergePDFDocs();
		        merger = null;
				logStatement(METHOD_NAME, "60");
		      } catch (Exception e) {
				logStatement(METHOD_NAME, "70");
				logStatement(METHOD_NAME, e.getMessage());
		      } finally {
				  try{
					  stmt.close();
				  } catch (java.sql.SQLException s){
					  logStatement(METHOD_NAME, "75");
					  logStatement(METHOD_NAME, s.getMessage());
				  }
		      }
		    }
		    cursor.close();
			endMethod(METHOD_NAME) ;
			return pdfStream;
		} catch (SQLException sql) {
		    logStatement(METHOD_NAME, "80");
		    logStatement(METHOD_NAME, sql.getMessage());
			
		    endMethod(METHOD_NAME) ;
		    return pdfStream;
		}
	}
       
	/**
	 *  Builds PDF files for WS2 using the templates and xml files
	 *  @param assAction the assignment action,
	 *  @param blob the xsl template to be used to build this file,
	 *  @param connection database connection.
	 *  @return ByteArrayOutputStream the resulting pdf file.
	 */
	public ByteArrayOutputStream buildWS2 (String assAction, BLOB blob,Connection connection) {

		final String METHOD_NAME = CLASS_NAME + ".buildWS2";
        startMethod(METHOD_NAME);
		OracleCallableStatement stmt = null;
		ByteArrayInputStream[] bAIS;
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		try {   
			logStatement(METHOD_NAME, "10");
		    stmt = (OracleCallableStatement) connection.prepareCall("begin :1 := hr_gb_process_p11d_entries_pkg.fetch_ws2_ref_cursor(:2,:3); end;");
		    stmt.registerOutParameter(1, OracleTypes.CURSOR);
		    stmt.setString(2, assAction);
		    stmt.registerOutParameter( 3, OracleTypes.NUMBER );
		    stmt.execute();
		   
			logStatement(METHOD_NAME, "15");
		    ResultSet cursor = stmt.getCursor(1);
		    int tcount = stmt.getNUMBER( 3 ).intValue() ;
		   
			logStatement(METHOD_NAME, "20");
		    // A count of zero returns an empty stream, which buildAllRep leaves out of the merge.
		    if (tcount!=0){
		      bAIS = new ByteArrayInputStream[tcount];
			  
			  try{
				logStatement(METHOD_NAME, "30");
		        int ltcount =0;
		        while(cursor.next())
		        {
				  logStatement(METHOD_NAME, "40");
				  pdfStream = new ByteArrayOutputStream();
		          String xmlData = cursor.getString(1);
		          FormProcessor ws2Processor = new FormProcessor();
		          ws2Processor.setTemplate(blob.getBinaryStream());
		          ws2Processor.setDataString(xmlData);
					// Output the file
		          ws2Processor.setOutput(pdfStream);
					// Process the form processor, the xsl template and the xml data
					// are loaded
		          ws2Processor.process();
		          bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
				  pdfStream.close();
		          ltcount++;
				  logStatement(METHOD_NAME, "50");
		        }
		        pdfStream = new ByteArrayOutputStream();
		        PDFDocMerger merger = new PDFDocMerger(bAIS, pdfStream);
		        merger.mergePDFDocs();
		        merger = null;
		      } catch (Exception e) {
				logStatement(METHOD_NAME, "70");
				logStatement(METHOD_NAME, e.getMessage());			
		      } finally {
				  try{
					  stmt.close();
				  } catch (java.sql.SQLException s){
					  logStatement(METHOD_NAME, "75");
					  logStatement(METHOD_NAME, s.getMessage());				  
				  }
		      }
		    }
		    cursor.close();
			endMethod(METHOD_NAME) ;
			return pdfStream;
		} catch (SQLException sql) {
		    logStatement(METHOD_NAME, "80");
		    logStatement(METHOD_NAME, sql.getMessage());
			endMethod(METHOD_NAME) ;
			return pdfStream;
		}
    }
	  
	/**
	 *  Builds PDF files for WS3 using the templates and xml files
	 *  @param assAction the assignment action,
	 *  @param blob the xsl template to be used to build this file,
	 *  @param connection database connection.
	 *  @return ByteArrayOutputStream the resulting pdf file.
	 */
	public ByteArrayOutputStream buildWS3 (String assAction, BLOB blob, Connection connection) {

		final String METHOD_NAME = CLASS_NAME + ".buildWS3";
        startMethod(METHOD_NAME);
		OracleCallableStatement stmt = null;
		ByteArrayInputStream[] bAIS;
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		try {   
			logStatement(METHOD_NAME, "10");
			stmt = (OracleCallableStatement) connection.prepareCall("begin :1 := hr_gb_process_p11d_entries_pkg.fetch_ws3_ref_cursor(:2,:3); end;");
			stmt.registerOutParameter(1, OracleTypes.CURSOR);
			stmt.setString(2, assAction);
			stmt.registerOutParameter( 3, OracleTypes.NUMBER );
			stmt.execute();
		   
			logStatement(METHOD_NAME, "15");
			ResultSet cursor = stmt.getCursor(1);
			int tcount = stmt.getNUMBER( 3 ).intValue() ;
		   
			logStatement(METHOD_NAME, "20");
			if (tcount!=0){
		      bAIS = new ByteArrayInputStream[tcount];
			  
			  try{
				logStatement(METHOD_NAME, "30");
		        int ltcount =0;
		        while(cursor.next())
		        {
				  logStatement(METHOD_NAME, "40");
				  pdfStream = new ByteArrayOutputStream();
		          String xmlData = cursor.getString(1);
		          FormProcessor ws3Processor = new FormProcessor();
		          ws3Processor.setTemplate(blob.getBinaryStream());
		          ws3Processor.setDataString(xmlData);
					// Output the file
		          ws3Processor.setOutput(pdfStream);
					// Process the form processor, the xsl template and the xml data
					// are loaded
		          ws3Processor.process();
		          bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
				  pdfStream.close();
		          ltcount++;
				  logStatement(METHOD_NAME, "50");
		        }
		        pdfStream = new ByteArrayOutputStream();
		        PDFDocMerger merger = new PDFDocMerger(bAIS, pdfStream);
		        merger.mergePDFDocs();
		        merger = null;
				logStatement(METHOD_NAME, "60");
		      } catch (Exception e) {
				logStatement(METHOD_NAME, "70");
				logStatement(METHOD_NAME, e.getMessage());
		      } finally {
				  try{
					  stmt.close();
				  } catch (java.sql.SQLException s){
					  logStatement(METHOD_NAME, "75");
					  logStatement(METHOD_NAME, s.getMessage());				  
				  }
		      }
		    }
		    cursor.close();
			endMethod(METHOD_NAME) ;
			return pdfStream;
		} catch (SQLException sql) {
			logStatement(METHOD_NAME, "80");
			logStatement(METHOD_NAME, sql.getMessage());
			endMethod(METHOD_NAME) ;
			return pdfStream;
		}
    }
	  
	/**
	 *  Builds PDF files for WS4 using the templates and xml files
	 *  @param assAction the assignment action,
	 *  @param blob the xsl template to be used to build this file,
	 *  @param connection database connection.
	 *  @return ByteArrayOutputStream the resulting pdf file.
	 */
	public ByteArrayOutputStream buildWS4 (String assAction, BLOB blob, Connection connection) {

		final String METHOD_NAME = CLASS_NAME + ".buildWS4";
        startMethod(METHOD_NAME);
		OracleCallableStatement stmt = null;
		ByteArrayInputStream[] bAIS;
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		try {   
			logStatement(METHOD_NAME, "10");
			stmt = (OracleCallableStatement) connection.prepareCall("begin :1 := hr_gb_process_p11d_entries_pkg.fetch_ws4_ref_cursor(:2,:3); end;");
			stmt.registerOutParameter(1, OracleTypes.CURSOR);
			stmt.setString(2, assAction);
			stmt.registerOutParameter( 3, OracleTypes.NUMBER );
			stmt.execute();
		   
			logStatement(METHOD_NAME, "15");
			ResultSet cursor = stmt.getCursor(1);
			int tcount = stmt.getNUMBER( 3 ).intValue() ;
		   
			logStatement(METHOD_NAME, "20");
			if (tcount!=0){
				bAIS = new ByteArrayInputStream[tcount];
			  
				try{
				logStatement(METHOD_NAME, "30");
					int ltcount =0;
			        while(cursor.next())
			        {
					  logStatement(METHOD_NAME, "40");
					  pdfStream = new ByteArrayOutputStream();
			          String xmlData = cursor.getString(1);
			          FormProcessor ws4Processor = new FormProcessor();
			          ws4Processor.setTemplate(blob.getBinaryStream());
			          ws4Processor.setDataString(xmlData);
						// Output the file
			          ws4Processor.setOutput(pdfStream);
						// Process the form processor, the xsl template and the xml data
						// are loaded
			          ws4Processor.process();
			          bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
					  pdfStream.close();
			          ltcount++;
					  logStatement(METHOD_NAME, "50");
			        }
			        pdfStream = new ByteArrayOutputStream();
			        PDFDocMerger merger = new PDFDocMerger(bAIS, pdfStream);
			        merger.mergePDFDocs();
			        merger = null;
					logStatement(METHOD_NAME, "60");
				} catch (Exception e) {
					logStatement(METHOD_NAME, "70");
					logStatement(METHOD_NAME, e.getMessage());
			    } finally {
					try{
						stmt.close();
					} catch (java.sql.SQLException s){
						logStatement(METHOD_NAME, "75");
						logStatement(METHOD_NAME, s.getMessage());				  
					}
				}
		    }
		    cursor.close();
			endMethod(METHOD_NAME) ;
			return pdfStream;
		} catch (SQLException sql) {
		    logStatement(METHOD_NAME, "80");
		    logStatement(METHOD_NAME, sql.getMessage());
			endMethod(METHOD_NAME) ;
			return pdfStream;
		}
    }

	/**
	 *  Builds PDF files for WS5 using the templates and xml files
	 *  @param assAction the assignment action,
	 *  @param blob the xsl template to be used to build this file,
	 *  @param connection database connection.
	 *  @return ByteArrayOutputStream the resulting pdf file.
	 */
	public ByteArrayOutputStream buildWS5 (String assAction, BLOB blob,Connection connection) {

		final String METHOD_NAME = CLASS_NAME + ".buildWS5";
        startMethod(METHOD_NAME);
		OracleCallableStatement stmt = null;
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		BLOB tXFDFBlob =  null;
		try {   
		  
			logStatement(METHOD_NAME, "10");		  
		      stmt = (OracleCallableStatement) connection.prepareCall("begin :1 := hr_gb_process_p11d_entries_pkg.fetch_ws5_data_blob(:2); end;");
		      stmt.registerOutParameter(1, Types.BLOB);
		      stmt.setString(2, assAction);
   
		      stmt.execute();
			  
		      logStatement(METHOD_NAME, "15");
						    
		      tXFDFBlob = (BLOB) stmt.getObject(1);
		      InputStream xmlData = tXFDFBlob.getBinaryStream();
		      // Only the zero test matters. A length that is an exact multiple of 2^32 casts to 0,
		      // so a 4294967296-byte BLOB would be treated as empty.
		      int siz = (int) tXFDFBlob.length();
		      logStatement(METHOD_NAME, "20");
		      if (siz != 0)
		      {
				logStatement(METHOD_NAME, "30");		    	  	      	      
			    FormProcessor processor = new FormProcessor();
			    processor.setTemplate(blob.getBinaryStream());
			    processor.setData(xmlData);
				// Output the file
			    processor.setOutput(pdfStream);
				// Process the form processor, the xsl template and the xml data
				// are loaded
			    processor.process();
				pdfStream.close();
				logStatement(METHOD_NAME, "40");		    	  
		      }
		  } catch (Exception e) {
				logStatement(METHOD_NAME, "50");
				logStatement(METHOD_NAME, e.getMessage());
		  } finally {
				try{
					stmt.close();
				} catch (java.sql.SQLException s){
					logStatement(METHOD_NAME, "60");
					logStatement(METHOD_NAME, s.getMessage());				  
				}
		  }
	  
		endMethod(METHOD_NAME);
		return pdfStream;
	}
    /**
     *  Builds PDF files for WS6 using the templates and xml files
     *  @param assAction the assignment action,
     *  @param blob the xsl template to be used to build this file,
     *  @param connection database connection.
     *  @return ByteArrayOutputStream containing the generated pdf
     */
    public ByteArrayOutputStream buildWS6 (String assAction, BLOB blob,Connection connection) {
	  
    	  final String METHOD_NAME = CLASS_NAME + ".buildWS6";
          startMethod(METHOD_NAME);
		  OracleCallableStatement stmt = null;
		  ByteArrayInputStream[] bAIS;
		  ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		  try {   
			  
			  logStatement(METHOD_NAME, "10");
		      stmt = (OracleCallableStatement) connection.prepareCall("begin :1 := hr_gb_process_p11d_entries_pkg.fetch_ws6_ref_cursor(:2,:3); end;");
		      stmt.registerOutParameter(1, OracleTypes.CURSOR);
		      stmt.setString(2, assAction);
		      stmt.registerOutParameter( 3, OracleTypes.NUMBER );
		      stmt.execute();
		   
			  logStatement(METHOD_NAME, "15");
		      ResultSet cursor = stmt.getCursor(1);
		      int tcount = stmt.getNUMBER( 3 ).intValue() ;
		   
			  logStatement(METHOD_NAME, "20");
		      if (tcount!=0){
		        bAIS = new ByteArrayInputStream[tcount];		      
				try{
					logStatement(METHOD_NAME, "30");
		          int ltcount =0;
		          while(cursor.next())
		          {
					logStatement(METHOD_NAME, "40");   
					pdfStream = new ByteArrayOutputStream();
		            String xmlData = cursor.getString(1);
		            FormProcessor ws6Processor = new FormProcessor();
		            ws6Processor.setTemplate(blob.getBinaryStream());
		            ws6Processor.setDataString(xmlData);
		            // Output the file
		            ws6Processor.setOutput(pdfStream);
		            // Process the form processor, the xsl template and the xml data
		            // are loaded
		            ws6Processor.process();
		            bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
				    pdfStream.close();
		            ltcount++;
					logStatement(METHOD_NAME, "50");
		          }
		          pdfStream = new ByteArrayOutputStream();
		          PDFDocMerger merger = new PDFDocMerger(bAIS, pdfStream);
		          merger.mergePDFDocs();
		          merger = null;
				  logStatement(METHOD_NAME, "60");
		        } catch (Exception e) {
					logStatement(METHOD_NAME, "70");
					logStatement(METHOD_NAME, e.getMessage());
		        } finally {
					try{
						stmt.close();
					} catch (java.sql.SQLException s){
						logStatement(METHOD_NAME, "75");
						logStatement(METHOD_NAME, s.getMessage());				  
					}
		        }
		      }
		      cursor.close();
		      endMethod(METHOD_NAME) ;
		      return pdfStream;
		    } catch (SQLException sql) {
				logStatement(METHOD_NAME, "80");
				logStatement(METHOD_NAME, sql.getMessage());
		      endMethod(METHOD_NAME) ;
		      return pdfStream;
		    }
    }
	
    /**
     *  Builds PDF files for Substitution report using the templates and xml files
     *  @param personId the id passed to the substitute package,
     *  @param blob the xsl template to be used to build this file,
     *  @param connection database connection.
     *  @return ByteArrayOutputStream the resulting pdf file.
     */
    public ByteArrayOutputStream buildSub(String personId, BLOB blob, Connection connection) {
         
    	final String METHOD_NAME = CLASS_NAME + ".buildSub";
    	startMethod(METHOD_NAME);
		OracleCallableStatement stmt = null;
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		  
    	try {
    		logStatement(METHOD_NAME, "10");
    		// Only the id is bound here. The other arguments are fixed literals in the call text.
    		stmt = (OracleCallableStatement) connection.prepareCall("begin :1 := pay_gb_p11d_substitute.fetch_person_blob(:2,'Y','Y','Y','ALL',null ); end;");
    		stmt.registerOutParameter(1, Types.BLOB);
    		stmt.setString(2, personId);
    				   
    		stmt.execute();
    		logStatement(METHOD_NAME, "15");
    				   
    		// getBLOB returns the Oracle BLOB type, held here through the java.sql.Blob interface.
    		Blob pBlob = stmt.getBLOB(1);
    		// An empty BLOB, or any failure below, leaves the returned stream empty.
    		if (pBlob.length()!=0) {
    			   try {
    				   logStatement(METHOD_NAME, "45");
					   // This section is rendered with FOProcessor and an explicit PDF format,
					   // unlike the other sections, which fill forms with FormProcessor.
					   FOProcessor foProcessor = new FOProcessor();
					   foProcessor.setData(pBlob.getBinaryStream());
					   logStatement(METHOD_NAME, "46");
					   foProcessor.setTemplate(blob.getBinaryStream());
					   logStatement(METHOD_NAME, "47");
					   foProcessor.setOutput(pdfStream);
					   logStatement(METHOD_NAME, "48");
					   // PDF output format
					   foProcessor.setOutputFormat(FOProcessor.FORMAT_PDF);
					   logStatement(METHOD_NAME, "49");
					   foProcessor.process();
					   logStatement(METHOD_NAME, "50");
    			   } catch (Exception e) {
    				   logStatement(METHOD_NAME, "70");
					   logStatement(METHOD_NAME, e.getMessage());
					   logStatement(METHOD_NAME, e.toString());
    			   } finally {
    				   try{
    					   stmt.close();
    				   } catch (java.sql.SQLException s){
    					   logStatement(METHOD_NAME, "75");
    					   logStatement(METHOD_NAME, s.getMessage());				  
    				   }
    			   }
    		}
    	} catch (SQLException sql) {
    		logStatement(METHOD_NAME, "80");
    		logStatement(METHOD_NAME, sql.getMessage());
    	}
    	endMethod(METHOD_NAME);
    	return pdfStream;
    }

	/**
	 *  Builds a single PDF output file for all reports,
	 *  Addr (Address report), the mainP11D, summary report and the work sheets
	 *  for the given assignment action id
	 *  @param connection database connection,
	 *  @param assAction the assignment action,
	 *  @param addressBlob the xsl template to be used to build the Address report,
	 *  @param mainP11DBlob the xsl template to be used to build the main p11D report,
	 *  @param summaryBlob the xsl template to be used to build the summary report,
	 *  @param ws1Blob the xsl template to be used to build WS1,
	 *  @param ws2Blob the xsl template to be used to build WS2,
	 *  @param ws3Blob the xsl template to be used to build WS3,
	 *  @param ws4Blob the xsl template to be used to build WS4,
	 *  @param ws5Blob the xsl template to be used to build WS5,
	 *  @param ws6Blob the xsl template to be used to build WS6,
	 *  @param subBlob the xsl template to be used to build the substitute report,
     *  @return ByteArrayOutputStream the full pdf file containing all reports
	 */
	public ByteArrayOutputStream buildAllRep (Connection connection,  
											  String assAction, String paramBgId, String paramTaxYear,
											  BLOB addressBlob, BLOB mainP11DBlob, 
											  BLOB summaryBlob, BLOB ws1Blob,
	                                          BLOB ws2Blob, BLOB ws3Blob, 
	                                          BLOB ws4Blob, BLOB ws5Blob, 
	                                          BLOB ws6Blob, BLOB subBlob) {
		
        
        // The merged result is written into this stream. The per-section streams below are only
        // intermediates.
        ByteArrayOutputStream pdfStreamFin = new ByteArrayOutputStream();
		final String METHOD_NAME = CLASS_NAME + ".buildAllRep";
        startMethod(METHOD_NAME);
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		// Slots are filled in a fixed order: address, main, summary, WS1 to WS6, then substitute.
		// That order becomes the page order of the merged PDF. Only sections that produced bytes
		// take a slot, so the filled slots are always contiguous from index 0.
		int size = 9;
		ByteArrayInputStream [] bAIS = new ByteArrayInputStream[size];
		int ltcount =0;

		logStatement(METHOD_NAME, "Assignment Action - "+assAction);
		if (addressBlob != null) 
		{
		   logStatement(METHOD_NAME, "Building Address PDF");
		   pdfStream = buildAddr(assAction, addressBlob,connection, 
		   						 paramBgId, paramTaxYear);
		   // Empty output means a missing template row, no data, or a logged failure. Skipping it
		   // keeps empty documents out of the merge.
		   if (pdfStream.size()!=0)
		   {
		     bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
		     ltcount++;
		   }
		} 
        
        pdfStream = new ByteArrayOutputStream();
		if (mainP11DBlob != null)
		 {
		   logStatement(METHOD_NAME, "Building Main P11D PDF");
		   pdfStream = buildMainP11D(assAction, mainP11DBlob,connection);
		   if (pdfStream.size()!=0)
		   {
		     bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
		     ltcount++;
		   }
		}
         
        pdfStream = new ByteArrayOutputStream();
		if (summaryBlob != null)
		{
		   logStatement(METHOD_NAME, "Building Summary PDF");
		   pdfStream = buildSumP11D(assAction, summaryBlob, 
		   							connection, paramTaxYear);
		   if (pdfStream.size()!=0)
		   {
		     bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
		     ltcount++;
		   }
		}
		
		pdfStream = new ByteArrayOutputStream();
		if (ws1Blob != null)
		{
			logStatement(METHOD_NAME, "Building WS1 PDF");
			pdfStream = buildWS1(assAction, ws1Blob,connection);
			if (pdfStream.size()!=0)
			{
			  bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
			  ltcount++;
			}
		}

		pdfStream = new ByteArrayOutputStream();
		if (ws2Blob != null)
		{
			logStatement(METHOD_NAME, "Building WS2 PDF");
			pdfStream = buildWS2(assAction, ws2Blob,connection);
			if (pdfStream.size()!=0)
			{
			  bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
			  ltcount++;
			}
		}

		pdfStream = new ByteArrayOutputStream();
		if (ws3Blob != null)
		{
			logStatement(METHOD_NAME, "Building WS3 PDF");
			pdfStream = buildWS3(assAction, ws3Blob,connection);
			if (pdfStream.size()!=0)
			{
			  bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
			  ltcount++;
			}
		}

		pdfStream = new ByteArrayOutputStream();
		if (ws4Blob != null)
		{
			logStatement(METHOD_NAME, "Building WS4 PDF");
			pdfStream = buildWS4(assAction, ws4Blob,connection);
			if (pdfStream.size()!=0)
			{
			  bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
			  ltcount++;
			}
		}
		
		pdfStream = new ByteArrayOutputStream();
		if (ws5Blob != null)
		{
			logStatement(METHOD_NAME, "Building WS5 PDF");
			pdfStream = buildWS5(assAction, ws5Blob,connection);
			if (pdfStream.size()!=0)
			{
			  bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
			  ltcount++;
			}
		}

		pdfStream = new ByteArrayOutputStream();
		if (ws6Blob != null)
		{
			logStatement(METHOD_NAME, "Building WS6 PDF");
			pdfStream = buildWS6(assAction, ws6Blob,connection);
			if (pdfStream.size()!=0)
			{
			  bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
			  ltcount++;
			}
		}
        
        // The stream is reset inside the test here, not before it as for the sections above. The
        // effect is the same, because it is only used when the template is present.
        if (subBlob != null)
        {
        	pdfStream = new ByteArrayOutputStream();
        	logStatement(METHOD_NAME, "Building substitute PDF");
        	// The assignment action is passed as the id argument of buildSub.
        	pdfStream = buildSub(assAction, subBlob,connection);
        	if (pdfStream.size()!=0)
        	{
        		bAIS[ltcount] = new ByteArrayInputStream(pdfStream.toByteArray());
        		ltcount++;
        	}
        }
		logStatement(METHOD_NAME, "After building all PDF documents");
		// The array is copied to exactly ltcount entries so the merger receives no null slots. For
		// example, with address, main and summary built, ltcount is 3 and bAIS2 holds those three
		// streams.
		ByteArrayInputStream [] bAIS2 = new ByteArrayInputStream[ltcount];
		for (int li =0; li < ltcount; li++)
		{
		  bAIS2[li]=bAIS[li];
		}
		logStatement(METHOD_NAME, "10");
		// With no section built, ltcount is 0 and the merger receives an empty array.
		PDFDocMerger merger = new PDFDocMerger(bAIS2, pdfStreamFin);
		merger.mergePDFDocs();
		merger = null;
		logStatement(METHOD_NAME, "After merging all PDF documents");
		endMethod(METHOD_NAME);
		return pdfStreamFin;
    }
    /**
	 * Fetches the report templates for the effective year of the run
	 * and builds the combined P11D PDF.
	 * @param appsContext the current application context
	 * @param resp the servlet response
	 * @param reportCode must not be null for the report to be built
	 * @param reportPayActionId the payroll action of the report run
	 * @param dbCon the database connection
	 * @return ByteArrayOutputStream the resulting pdf file
	 */
    public ByteArrayOutputStream processTemplate(AppsContext appsContext, HttpServletResponse resp,
												   String reportCode,
                                                   String reportPayActionId,
	                                               Connection dbCon) {

		initLogging(appsContext);
        final String METHOD_NAME = CLASS_NAME + ".processTemplate";
        startMethod(METHOD_NAME); 
        
        String              reportRunEffYear    = null; 
        
		OracleCallableStatement stmt    = null;
		OracleCallableStatement stmtTemplate  = null;
        
		BLOB adrBlob          = null;
        BLOB mainBlob         = null;
        BLOB sumBlob          = null;
        BLOB ws1Blob          = null;
        BLOB ws2Blob          = null;
        BLOB ws3Blob          = null;
        BLOB ws4Blob          = null;
        BLOB ws5Blob          = null;
        BLOB ws6Blob          = null;
        BLOB subBlob          = null;
		
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();

		logStatement(METHOD_NAME, "5");
		try{
			// Both the report code and the payroll action are required. Without them, status 400
			// is set and an empty stream is returned.
			if ((reportCode != null) && (reportPayActionId != null))
			{
			  try {
				reportRunEffYear = "begin :1 := xxas_gb_reports_pkg.report_run_effective_year(:2); end; ";
			    logStatement(METHOD_NAME, "10");
				stmt = (OracleCallableStatement) dbCon.prepareCall(reportRunEffYear);
				stmt.registerOutParameter(1, Types.VARCHAR);
				stmt.setString(2,reportPayActionId);
				stmt.execute();
				reportRunEffYear = stmt.getString(1);
			    logStatement(METHOD_NAME, "reportRunEffYear= " +reportRunEffYear);
			  } catch (SQLException sqle) {
				  logStatement(METHOD_NAME, sqle.getMessage());
				  // The status is set to 500, but processing continues into the template lookup
				  // below.
				  resp.setStatus(500);
			  } finally {
				  try{
					  stmt.close();
				  } catch (java.sql.SQLException s){
					  logStatement(METHOD_NAME, s.getMessage());
				  }
			  }
			  
			  logStatement(METHOD_NAME, "15");
			  String extraArg1 = null;
			  String extraArg2 = null;
			  try{
				// Values of 22 or more load only the substitute template. Any lower value loads
				// the nine separate P11D templates instead. When called from here, buildAllRep
				// therefore gets either the substitute template or the nine older ones, never
				// both. A null or non-numeric year is not handled by the SQLException catch below
				// and ends in the outer catch with status 500.
				if (Integer.parseInt(reportRunEffYear) >= 22) {
					logStatement(METHOD_NAME, "2022 onwards derive substitute P11d");
					stmtTemplate = (OracleCallableStatement) dbCon.prepareCall("select file_data from xdo_lobs where lob_code = :1 and file_name = :2");
					// Both the lob code and the file name derive from the year. For example, year
					// "22" gives lob code PERGBSUB22 and file name PERGBSUB22.xsl.
					stmtTemplate.setString(1, "PERGBSUB".concat(reportRunEffYear));
					stmtTemplate.setString(2, "PERGBSUB".concat(reportRunEffYear).concat(".xsl"));
					ResultSet resultTemplate = stmtTemplate.executeQuery();
					// The result of next() is not checked. With no matching row, getObject throws
					// an SQLException, which the catch below turns into status 500 and an empty
					// stream.
					resultTemplate.next();
					subBlob = (BLOB)resultTemplate.getObject(1);
				} else {
					
					logStatement(METHOD_NAME,"Follow the old P11d");
					logStatement(METHOD_NAME,"Fetching Address template");
					
					  // One statement serves all nine lookups, and only :1 is rebound each time.
					  // Each executeQuery closes the previous result set of this statement under
					  // JDBC rules.
					  stmtTemplate = (OracleCallableStatement) dbCon.prepareCall("select file_data from xdo_lobs where lob_code = :1");
					  // The lob code is the prefix plus the year string. For example, year "21"
					  // looks up PERGBPA21.
					  stmtTemplate.setString(1, "PERGBPA".concat(reportRunEffYear));
					  ResultSet resultTemplate = stmtTemplate.executeQuery();
					  resultTemplate.next();
					  adrBlob = (BLOB)resultTemplate.getObject(1);
					  
					  logStatement(METHOD_NAME,"Fetching the Main p11d template");
					  stmtTemplate.setString(1, "PERGBPM".concat(reportRunEffYear));
					  ResultSet resultTemplate1 = stmtTemplate.executeQuery();
					  resultTemplate1.next();
					  mainBlob = (BLOB)resultTemplate1.getObject(1);
					  
					  logStatement(METHOD_NAME,"Fetching Summary p11d template");
					  stmtTemplate.setString(1, "PERGBPS".concat(reportRunEffYear));
					  ResultSet resultTemplate2 = stmtTemplate.executeQuery();
					  resultTemplate2.next();
					  sumBlob = (BLOB)resultTemplate2.getObject(1);
					  
					  logStatement(METHOD_NAME,"Fetching ws1 template");
					  stmtTemplate.setString(1, "PERGBP1".concat(reportRunEffYear));
					  ResultSet resultTemplate3 = stmtTemplate.executeQuery();
					  resultTemplate3.next();
					  ws1Blob = (BLOB)resultTemplate3.getObject(1);
					  
					  logStatement(METHOD_NAME, "Fetching ws2 template");
					  stmtTemplate.setString(1, "PERGBP2".concat(reportRunEffYear));
					  ResultSet resultTemplate4 = stmtTemplate.executeQuery();
					  resultTemplate4.next();
					  ws2Blob = (BLOB)resultTemplate4.getObject(1);
					  
					  logStatement(METHOD_NAME,"Fetching ws3 template");
					  stmtTemplate.setString(1, "PERGBP3".concat(reportRunEffYear));
					  ResultSet resultTemplate5 = stmtTemplate.executeQuery();
					  resultTemplate5.next();
					  ws3Blob = (BLOB)resultTemplate5.getObject(1);
					  
					  logStatement(METHOD_NAME,"Fetching ws4 template");
					  stmtTemplate.setString(1, "PERGBP4".concat(reportRunEffYear));
					  ResultSet resultTemplate6 = stmtTemplate.executeQuery();
					  resultTemplate6.next();
					  ws4Blob = (BLOB)resultTemplate6.getObject(1);
					  
					  logStatement(METHOD_NAME,"Fetching ws5 template");		
					  stmtTemplate.setString(1, "PERGBP5".concat(reportRunEffYear));
					  ResultSet resultTemplate7 = stmtTemplate.executeQuery();
					  resultTemplate7.next();
					  ws5Blob = (BLOB)resultTemplate7.getObject(1);
					  
					  logStatement(METHOD_NAME, "Fetching ws6 template");
					  stmtTemplate.setString(1, "PERGBP6".concat(reportRunEffYear));
					  ResultSet resultTemplate8 = stmtTemplate.executeQuery();
					  resultTemplate8.next();
					  ws6Blob = (BLOB)resultTemplate8.getObject(1);
				}
		      } catch (SQLException sql) {
				  logStatement(METHOD_NAME, sql.getMessage());
				  resp.setStatus(500);
				  // The return still runs the finally blocks below, so both statements are closed
				  // before the caller gets the empty stream.
				  return pdfStream;
			  } finally {
				  try{
					  stmtTemplate.close();
				  } catch (java.sql.SQLException s){
					  logStatement(METHOD_NAME, s.getMessage());
				  }
			  }
			  
			  logStatement(METHOD_NAME, "20");
			  
			  // The payroll action id is passed as the assignment action, and extraArg1 and
			  // extraArg2 are still null here. So buildAddr gets null business group and tax year,
			  // and buildSumP11D gets a null issue date.
			  pdfStream = buildAllRep(dbCon, reportPayActionId, extraArg1, extraArg2,
			                          adrBlob, mainBlob, sumBlob, ws1Blob, ws2Blob,
			                          ws3Blob, ws4Blob, ws5Blob, ws6Blob, subBlob);
			  
			  logStatement(METHOD_NAME, "30");
			  // Status 200 is set even when some sections failed. The builders log failures and
			  // return empty or partial streams instead of throwing.
			  resp.setStatus(200);
		  } else {
			 endMethod(METHOD_NAME); 
			 resp.setStatus(400);
			 return pdfStream;
		  }			
		  endMethod(METHOD_NAME);
		  return pdfStream;
	    } catch (Exception e) {
			  // Any failure not caught above ends here, with status 500 and whatever stream was
			  // built so far, usually empty.
			  resp.setStatus(500);
			  logStatement(METHOD_NAME, e.getMessage());
			  return pdfStream;
		} finally {
			try{
				// The null tests are needed because either statement may never have been prepared.
				// Statements already closed by the inner finally blocks are closed again here,
				// which JDBC treats as a no-op.
				if (stmt != null)
				  stmt.close();
				if (stmtTemplate != null)
				  stmtTemplate.close();
			} catch (SQLException s){
				resp.setStatus(500);
				logStatement(METHOD_NAME, s.getMessage());
			}
		}

    }
    
    /**
     * This must run before the other methods log anything, since they all test gLog first.
     */
    private void initLogging(AppsContext appsContext) {
		gLog = appsContext.getAppsLog();
	}

	private void logStatement(final String methodName, final String message) {		
		// The logging helpers do nothing until initLogging has set gLog. A builder called
		// directly, without processTemplate, writes no log entries.
		if (gLog != null && gLog.isEnabled(AppsLog.STATEMENT)) {
			gLog.write(methodName, message, AppsLog.STATEMENT);
		}
	}

	/**
	 * Procedure-level begin and end entries bracket each method, so unmatched entries show where a
	 * method left early.
	 */
	private void startMethod(final String methodName) {
		if (gLog != null && gLog.isEnabled(AppsLog.PROCEDURE)) {
			gLog.write(methodName, "begin", AppsLog.PROCEDURE);
		}   
	} 

	private void endMethod(final String methodName) {	
		if (gLog != null && gLog.isEnabled(AppsLog.PROCEDURE)) {
			gLog.write(methodName, "end", AppsLog.PROCEDURE);
		}   
	}     
}
