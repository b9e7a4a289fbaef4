/*
 * Runs Oracle Applications web services by turning an HTTP request into an XML document, passing
 * it to PL/SQL functions over JDBC, and returning the text or bytes they produce. Each public
 * entry point first resets the per-call fields. It then picks an authenticated AppsSession or a
 * plainly validated context through useAppsSessionClass, takes a connection with auto-commit off,
 * builds the input with parseInput, and calls one internal method that runs a single stored
 * function. The internal methods read an authorization flag from that function and let
 * chkAuthorized set a 401 response, using the gShow401 value that parseInput captured. Results
 * such as MIME type and file name stay in fields for the caller to read through the getters after
 * the call, and the connection is released in a finally block once a context exists.
 */
package xxas.oracle.apps.xxas.com;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.common.AppsLog;
import oracle.apps.fnd.common.WebAppsContext;
import oracle.apps.fnd.common.WebRequestUtil;
import oracle.apps.fnd.security.Base64;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 *  Apps Service Manager 
 *  
 *  This class is the Apps Service Manager.
 *  It is used to call PL/SQL procedures.
 */
public class ServiceManager
{
   /**
    * Log of the current web context. It is null until initLogging runs, so each of the four
    * logging helpers checks it before writing.
    */
   private AppsLog gLog;
   /**
    * MIME type of the last result. Every internal call except the blob query sets it to text/xml;
    * the blob query takes it from its PL/SQL output.
    */
   private String gMimeType;
   /**
    * This field and the two below are filled only by the blob query, from its PL/SQL out
    * parameters. They stay null after other calls because resetGlobals clears them at the start of
    * each entry point.
    */
   private String gFileName;
   private String gInlineOrAttachment;
   /**
    * A BigDecimal because it is read from a NUMERIC out parameter. It is reported as returned and
    * is not compared with the length of the byte array.
    */
   private BigDecimal gContentLength;
   /**
    * Raw value of a custom 401-behaviour header, or N when credentials come in the pBasicAuth
    * parameter. chkAuthorized sends a 401 unless this is n or N, so null means the 401 is sent.
    */
   private String gShow401;

   /**
    * MIME type recorded for every result except the blob query's.
    */
   private static final String XML_MIME_TYPE   = "text/xml";
   /**
    * Prefix for log keys, joined with a method name such as .parseInput.
    */
   private static final String CLASS_NAME      = "xxas.oracle.apps.xxas.com.ServiceManager";
   private static final String RCS_ID          = "$Id: ServiceManager.java 1763 2016-05-10 13:01:39Z jdoe $";

   /** This method initializes the gLog variable with the AppsLog. */  
   private void initLogging(WebAppsContext webAppsContext)
   {
      // Each entry point calls this only once a context exists. Until then gLog stays null from
      // resetGlobals, and all logging is silent.
      gLog = (AppsLog)webAppsContext.getLog();
   }


   /** This method logs statements for the given pKeyName (i.e. method name and message number). */  
   private void logStatement(String pKeyName, String pMessageText)
   {
      // Statement entries carry short step numbers such as 5 or 10 as the message, so a trace
      // shows how far a method got before it stopped.
      if (gLog != null && gLog.isEnabled(AppsLog.STATEMENT)) 
      {
         gLog.write(pKeyName,
                    pMessageText,
                    AppsLog.STATEMENT);
      }
   }


   /** This method logs the start of a method for the given classPlusMethodName. */
   private void startMethod(String classPlusMethodName)
   {
      // Method entry and exit both log at procedure level, so enabling that level traces the path
      // through the internal methods.
      if (gLog != null && gLog.isEnabled(AppsLog.PROCEDURE)) 
      {
         gLog.write(classPlusMethodName, 
                    "begin", 
                    AppsLog.PROCEDURE);
      }
   }


   /** This method logs the end of a method for the given classPlusMethodName. */
   private void endMethod(String classPlusMethodName)
   {
      if (gLog != null && gLog.isEnabled(AppsLog.PROCEDURE)) 
      {
         gLog.write(classPlusMethodName, 
                    "end", 
                    AppsLog.PROCEDURE);
      }
   }


   /** This method logs the given exception for the given pKeyName (i.e. method name and message number). */
   private void logException(String pKeyName, Exception pException)
   {
      // Used in catch blocks, most of which carry on rather than rethrow, so this entry is often
      // the only trace of a failure.
      if (gLog != null && gLog.isEnabled(AppsLog.EXCEPTION))
      {
         gLog.write(pKeyName, 
                    pException, 
                    AppsLog.EXCEPTION);
      }
   }

  
   /**  This method returns the text with XML special characters escaped. */ 
    public static String removeSpecialCharacters(String pText)
    {
        // Null passes through as null. Callers that concatenate the result then write the text
        // null into the XML.
        if (pText == null)
        {
            return null;
        }
        // The input length is only the starting capacity, because escapes make the result longer:
        // a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        StringBuffer sb = new StringBuffer(pText.length());
        CharacterIterator ci = new StringCharacterIterator(pText);
        // Walks the characters one at a time until the iterator reports DONE, so an empty string
        // gives an empty result.
        for (char c = ci.first(); c != CharacterIterator.DONE; c = ci.next())
        {
            switch (c)
            {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                // & is replaced in the same single pass as the others, so existing entities are
                // escaped again: &lt; becomes &amp;lt;.
                case '&':
                    sb.append("&amp;");
                    break;
               
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }


   /** Main entry point for the Apps Service Manager. */ 
   public String invokeXMLService(HttpServletRequest pRequest, HttpServletResponse pResponse)
   {
      // Returns the XML text from the PL/SQL service. It returns null when no context is obtained,
      // when the session check throws, when any step fails, or when the CLOB is empty; failures
      // reach only the log.
      String rslt = null;
      WebAppsContext webAppsContext = null;
      Connection conn = null;
      AppsSession appsSession = null;

      // Clears the previous call's fields, including gLog, so the getters report only this call.
      resetGlobals();
      try
      {
         // If the request carries credentials for a service that needs login, AppsSession builds
         // the context; otherwise the request's existing context is validated.
         if (useAppsSessionClass(pRequest))
         {
            appsSession = new AppsSession(pRequest, pResponse, null);
            webAppsContext = appsSession.getWebAppsContext();
         }
         else
         {
                //non Authenticate service. Validate AppsContext
                webAppsContext = WebRequestUtil.validateContext(pRequest, pResponse);
         }

         // With no context there is no connection and no logging, and the method returns null.
         if (webAppsContext != null)
         {
            initLogging(webAppsContext);
            startMethod(CLASS_NAME + ".invokeXMLService");
            conn = webAppsContext.getJDBCConnection();
            // Auto-commit is switched off so the PL/SQL call runs as one transaction on this
            // connection. This class issues no commit or rollback of its own.
            conn.setAutoCommit(false);
            logStatement(CLASS_NAME + ".invokeXMLService", "5");
            if (appsSession != null)
            {
               logStatement(CLASS_NAME + ".invokeXMLService", "10");
               // If this throws AppsSessionException, the input is never built and the service is
               // not called.
               appsSession.validate();
            }

            logStatement(CLASS_NAME + ".invokeXMLService", "15");
            String inputText = parseInput(pRequest, pResponse, webAppsContext);

            logStatement(CLASS_NAME + ".invokeXMLService", "20");
            rslt = invokeXMLInternal(pResponse, conn, inputText);
            logStatement(CLASS_NAME + ".invokeXMLService", "25");
         }
      }
      catch (AppsSession.AppsSessionException ase)
      {
         // An authentication failure leaves the result null. Unlike the blob entry points, no
         // error body is fetched here.
         logStatement(CLASS_NAME + ".invokeXMLService", "30");
      }
      catch (Exception e)
      {
         logException(CLASS_NAME + ".invokeXMLService", e);
      }
      finally
      {
         if (webAppsContext != null)
         {
            // Runs on every path where a context was obtained, so the connection is given back
            // even after an exception.
            webAppsContext.releaseJDBCConnection();
            logStatement(CLASS_NAME + ".invokeXMLService", "35");
         }
      }
      // Runs after the finally block. It writes nothing if no context was found, because gLog is
      // still null.
      endMethod(CLASS_NAME + ".invokeXMLService");
      return rslt;
   }


   /** Main entry point for the Apps Service Manager blob service and returns blob. */ 
   public byte[] invokeXMLBlobService(HttpServletRequest pRequest, HttpServletResponse pResponse)
   {
      // Same flow as invokeXMLService, but the PL/SQL result comes back as raw bytes.
      byte[] rslt = null;
      WebAppsContext webAppsContext = null;
      Connection conn = null;
      AppsSession appsSession = null;

      resetGlobals();
      try
      {
         if (useAppsSessionClass(pRequest))
         {
            appsSession = new AppsSession(pRequest, pResponse, null);
            webAppsContext = appsSession.getWebAppsContext();
         }
         else
         {
            //non Authenticate service. Validate AppsContext
             webAppsContext = WebRequestUtil.validateContext(pRequest, pResponse);
         }
         
         if (webAppsContext != null)
         {
            initLogging(webAppsContext);
            startMethod(CLASS_NAME + ".invokeXMLBlobService");
            conn = webAppsContext.getJDBCConnection();
            conn.setAutoCommit(false);
            logStatement(CLASS_NAME + ".invokeXMLBlobService", "5");
            if (appsSession != null)
            {
               logStatement(CLASS_NAME + ".invokeXMLBlobService", "10");
               appsSession.validate();
            }

            logStatement(CLASS_NAME + ".invokeXMLBlobService", "15");
            String inputText = parseInput(pRequest, pResponse, webAppsContext);

            logStatement(CLASS_NAME + ".invokeXMLBlobService", "20");
            rslt = invokeXMLBlobInternal(pResponse, conn, inputText);
            logStatement(CLASS_NAME + ".invokeXMLBlobService", "25");
         }
      }
      catch (AppsSession.AppsSessionException ase)
      {
         logStatement(CLASS_NAME + ".invokeXMLBlobService", "30");
         // On a session failure the body becomes the auth-error bytes from get_auth_error, read
         // over the connection opened before the failure. If none was opened, getAuthError's own
         // try catches the failed call and returns null.
         rslt = getAuthError(conn);
      }
      catch (Exception e)
      {
         logException(CLASS_NAME + ".invokeXMLBlobService", e);
      }
      finally
      {
         if (webAppsContext != null)
         {
            webAppsContext.releaseJDBCConnection();
            logStatement(CLASS_NAME + ".invokeXMLBlobService", "35");
         }
      } 
      
      endMethod(CLASS_NAME + ".invokeXMLBlobService");
      return rslt;
   }


   /** Query BLOB query entry point. */ 
   public byte[] invokeBlobQuery(HttpServletRequest pRequest, HttpServletResponse pResponse)
   {
      // Returns the stored file's bytes. The MIME type, file name, disposition and length that
      // describe it can be read through the getters afterwards.
      byte[] rslt = null;      
      WebAppsContext webAppsContext = null;
      Connection conn = null;
      AppsSession appsSession = null;

      resetGlobals();
      try
      {
         if (useAppsSessionClass(pRequest))
         {
            appsSession = new AppsSession(pRequest, pResponse, null);
            webAppsContext = appsSession.getWebAppsContext();
         }
         else
         {
            //non Authenticate service. Validate AppsContext
             webAppsContext = WebRequestUtil.validateContext(pRequest, pResponse);
         }

         if (webAppsContext != null)
         {
            initLogging(webAppsContext);
            startMethod(CLASS_NAME + ".invokeBlobQuery");
            conn = webAppsContext.getJDBCConnection();
            conn.setAutoCommit(false);
            logStatement(CLASS_NAME + ".invokeBlobQuery", "5");
            if (appsSession != null)
            {
               logStatement(CLASS_NAME + ".invokeBlobQuery", "10");
               appsSession.validate();
            }

            logStatement(CLASS_NAME + ".invokeBlobQuery", "15");
            String inputText = parseInput(pRequest, pResponse, webAppsContext);

            logStatement(CLASS_NAME + ".invokeBlobQuery", "20");
            rslt = invokeBlobQueryInt(pResponse, conn, inputText);
            logStatement(CLASS_NAME + ".invokeBlobQuery", "25");
         }
      }
      catch (AppsSession.AppsSessionException ase)
      {
         logStatement(CLASS_NAME + ".invokeBlobQuery", "30");
         // Same auth-error fallback as invokeXMLBlobService.
         rslt = getAuthError(conn);
      }
      catch (Exception e)
      {
         logException(CLASS_NAME + ".invokeBlobQuery", e);
      }
      finally
      {
         if (webAppsContext != null)
         {
            webAppsContext.releaseJDBCConnection();
            logStatement(CLASS_NAME + ".invokeBlobQuery", "35");
         }
      }
      
      endMethod(CLASS_NAME + ".invokeBlobQuery");
      return rslt;
   }


   /** BLOB update entry point. */ 
   public String invokeBlobUpdate(HttpServletRequest pRequest, HttpServletResponse pResponse)
   {
      // Returns the XML text produced by the upload call. The file arrives either as a Base64
      // string parameter or as a multipart body.
      String rs = null;
      WebAppsContext webAppsContext = null;
      Connection conn = null;
      AppsSession appsSession = null;

      resetGlobals();
      try
      {
         if (useAppsSessionClass(pRequest))
         {
            appsSession = new AppsSession(pRequest, pResponse, null);
            webAppsContext = appsSession.getWebAppsContext();
         }
         else
         {
            //non Authenticate service. Validate AppsContext
                webAppsContext = WebRequestUtil.validateContext(pRequest, pResponse);
         }
         
         if (webAppsContext != null)
         {
            initLogging(webAppsContext);
            startMethod(CLASS_NAME + ".invokeBlobUpdate");
            conn = webAppsContext.getJDBCConnection();
            conn.setAutoCommit(false);
            logStatement(CLASS_NAME + ".invokeBlobUpdate", "5");
            
            if (appsSession != null)
            {
               logStatement(CLASS_NAME + ".invokeBlobUpdate", "10");
               appsSession.validate();
            }
  
            logStatement(CLASS_NAME + ".invokeBlobUpdate", "15");
            String inputText = parseInput(pRequest, pResponse, webAppsContext);
  
            logStatement(CLASS_NAME + ".invokeBlobUpdate", "20");
            
            // If pBase64Data parameter is present, the BLOB data is sent as a Base64 string
            String base64 = pRequest.getParameter("pBase64Data");

            // A non-empty pBase64Data takes precedence over any multipart body. The text is passed
            // on in a CLOB without any decoding in this class.
            if (base64 != null && base64.length() > 0)
            {
                logStatement(CLASS_NAME + ".invokeBlobUpdate", "25");
                rs = invokeBlobAsClobUpdateInt(pResponse, conn, inputText, base64);
                logStatement(CLASS_NAME + ".invokeBlobUpdate", "30");
            }
            else // else get the blob bytes and convert to BLOB
            {
                logStatement(CLASS_NAME + ".invokeBlobUpdate", "35");
                // Reading the multipart body consumes the request input stream. A parse failure
                // surfaces as IllegalStateException, which the generic catch below logs, leaving
                // the result null.
                byte[] blobBytes = getBytesFromMimeMultipart(pRequest);
                // A length of zero means no part carried the octet-stream header; the empty array
                // is still passed on.
                logStatement(CLASS_NAME + ".invokeBlobUpdate", "blobBytes.length: " + Integer.toString(blobBytes.length));
                
                rs = invokeBlobUpdateInt(pResponse, conn, inputText, blobBytes);
                logStatement(CLASS_NAME + ".invokeBlobUpdate", "40");
            }
         }
      }
      catch (AppsSession.AppsSessionException ase)
      {
         // A session failure returns null with no error body.
         logStatement(CLASS_NAME + ".invokeBlobUpdate", "45");
      }
      catch (Exception e)
      {
         logException(CLASS_NAME + ".invokeBlobUpdate", e);
      }
      finally
      {
         if (webAppsContext != null)
         {
            webAppsContext.releaseJDBCConnection();
            logStatement(CLASS_NAME + ".invokeBlobUpdate", "50");
         }
      }
      
      endMethod(CLASS_NAME + ".invokeBlobUpdate");
      return rs;
   }


   /** Getters for the values returned by the last call. */ 
   public String getMimeType()
   {
      // These values are valid only after an entry point returns; the next call's resetGlobals
      // clears them.
      return gMimeType;
   }
  

   public String getFileName()
   {
      return gFileName;
   }
  

   public String getInlineOrAttachment()
   {
      return gInlineOrAttachment;
   }
  
  
   public BigDecimal getContentLength()
   {
      return gContentLength;
   }

  
   //
   // Private methods
   //
   
   private void resetGlobals()
   {
      // gLog is cleared too. Any logging before initLogging therefore writes nothing, including
      // all of useAppsSessionClass when it is called from an entry point.
      gLog                    = null;
      gMimeType               = null;
      gFileName               = null;
      gInlineOrAttachment     = null;
      gContentLength          = null;
      // Cleared so a 401 preference from an earlier request does not carry over; parseInput sets
      // it again.
      gShow401                = null;   
   }
  
  
   /** This procedure sends a 401 authentication error to the device if PL/SQL came back not authorized. */
   private void chkAuthorized(HttpServletResponse pResponse, String pAuthorized)
   {
      startMethod(CLASS_NAME + ".chkAuthorized");

      // A null flag from PL/SQL means no check at all, and the response status is left alone.
      if (pAuthorized != null)
      {
         logStatement(CLASS_NAME + ".chkAuthorized", "5");
         // Compared case-insensitively, so y and Y both pass. Any other value, including an empty
         // string, counts as not authorized.
         if (!pAuthorized.toUpperCase().equals("Y"))
         {
            logStatement(CLASS_NAME + ".chkAuthorized", "10");
            // The 401 is sent unless gShow401 is n or N. A missing header sends it, but a request
            // authenticated through pBasicAuth never gets one, because parseInput forced the flag
            // to N.
            if (gShow401 == null ||
                !gShow401.toUpperCase().equals("N") )
            {           
               logStatement(CLASS_NAME + ".chkAuthorized", "15");
               // Only the status and the Basic challenge header are set. The body returned by
               // PL/SQL is still handed back to the caller.
               pResponse.setHeader("WWW-Authenticate","Basic realm=\"Applications Logon\"");
               pResponse.setStatus( 401 );
            }
         }
      }
      
      endMethod(CLASS_NAME + ".chkAuthorized");
   }


   /** This method parses the incoming HTTP request parameters and create the Input XML string. */
   private String parseInput(HttpServletRequest pRequest, HttpServletResponse pResponse, WebAppsContext pWebAppsContext)
   {
      // Builds one ip element: its attributes carry request metadata and credentials, and its P
      // children carry the remaining request parameters as CDATA. The result is the pInputVO
      // passed to each PL/SQL function.
      startMethod(CLASS_NAME + ".parseInput");
      
      //Parse method POST or GET
      String reqMethod = pRequest.getMethod();
      
      // Parse out basic authentication
      String basicAuth = pRequest.getHeader("Authorization");
   
      String acceptLang = pRequest.getHeader("Accept-Language");
      String userAgent = pRequest.getHeader("User-Agent");
      
      // Parse scheme
      String scheme = pRequest.getScheme();

      // Parse server name
      String hostName = pRequest.getServerName();

      // Parse server port
      int port = pRequest.getServerPort();
      
      // Parse ip address
      String ipAddress = pRequest.getRemoteAddr();

      // Parse basic authentication string passed as URL parameter rather than Authorization header
      String pdAuth = pRequest.getParameter("pBasicAuth");

   
      // Parse out service name
      String srvName = pRequest.getParameter("pSrvName");
      
      // Parse out device type
      String deviceType = pRequest.getParameter("pDeviceType");
   
      // Parse out device os
      String deviceOS = pRequest.getParameter("pDeviceOS");
   
      // Parse out response key
      String respKey = pRequest.getParameter("pRespKey");
      
      // Parse out response app 
      String respApp = pRequest.getParameter("pRespApp");
      
      // Parse out security group ID
      String sgId = pRequest.getParameter("pSgId");

      // Parse out Language
      String lang = pRequest.getParameter("pLang");
      // Language code of the Apps context, sent as the appsLang attribute; the pLang parameter
      // goes out as overrideLang.
      String overrideLang = pWebAppsContext.getCurrLangCode();
      
      // Parse out pageNum
      String pageNum = pRequest.getParameter("pPageNum");
      
      //Parse the 401 behavior
      gShow401 = pRequest.getHeader("X-Com-ApplaudSolutions-401");
   
      String un = null;
      String pw = null;
   
      logStatement(CLASS_NAME + ".parseInput", "5");
      // pBasicAuth is used only when there is no Authorization header and the parameter is
      // non-empty. It is then parsed exactly like the header, and 401 challenges are turned off
      // for this request.
      if (basicAuth == null &&
          pdAuth != null && 
          pdAuth.length() > 0 )
      {
         logStatement(CLASS_NAME + ".parseInput", "7");
         basicAuth = pdAuth;
         gShow401 = "N";
      }
      
      // With these empty defaults, the un and pw attributes are left out when no credentials
      // decode.
      un = "";
      pw = "";
   
      if (basicAuth != null)
      {
         logStatement(CLASS_NAME + ".parseInput", "10");
         // Only the text before the first comma is examined, and it is then split on whitespace.
         // For example, Basic X, other yields the scheme Basic and the token X.
         StringTokenizer st = new StringTokenizer(basicAuth, ",");
         if (st.hasMoreTokens()) 
         {
            String basic = st.nextToken();
            logStatement(CLASS_NAME + ".parseInput", "15");
            // Parse out un and pw
            StringTokenizer account = new StringTokenizer(basic);
            if (account.hasMoreTokens()) 
            {
               // We only handle HTTP Basic authentication
               logStatement(CLASS_NAME + ".parseInput", "20");
               String basicAuthString = account.nextToken();
               // Any scheme other than Basic, or a missing token, leaves un and pw empty.
               if (basicAuthString.equalsIgnoreCase("Basic") && account.hasMoreTokens()) 
               {
                  logStatement(CLASS_NAME + ".parseInput", "25");
                  String encoded = account.nextToken();
                  //
                  // Now decode un:pw
                  //
                  try 
                  {
                     logStatement(CLASS_NAME + ".parseInput", "30");
                     String decoded = Base64.decode( encoded );
                     // Splits at the first colon, so a password may itself contain colons: u:a:b
                     // gives un u and pw a:b. With no colon, nothing is taken.
                     int i = decoded.indexOf(":" );
                     if (i != -1) 
                     {
                        logStatement(CLASS_NAME + ".parseInput", "35");
                        // We have an un and a pw to check
                        un = decoded.substring(0, i);
                        pw = decoded.substring(i + 1);
                        // The password is escaped here, once, and appended later without escaping
                        // again. The user name is escaped only when it is appended.
                        pw = removeSpecialCharacters(pw);
                     }
                  }
                  catch( Exception e2 )
                  {
                     // A decode failure is logged, and the request goes on without credentials.
                     logException(CLASS_NAME + ".parseInput", e2);
                  }
               }
            }
         }
      } 
      else if(pRequest.getParameterMap().containsKey("pEncodedCred"))
      {
         // credentials are sent in instead of basic auth as a Base64 encoded un:pw parameter
         logStatement(CLASS_NAME + ".parseInput", "pEncodedCred is present");
         // Reached only when neither the Authorization header nor pBasicAuth supplied credentials.
         // This path leaves gShow401 unchanged.
         String encodedAuthString = pRequest.getParameter("pEncodedCred");
         String decodedAuthString = null;
         try 
         {
            decodedAuthString = Base64.decode( encodedAuthString );
         }
         catch( Exception e2 )
         {
            logException(CLASS_NAME + ".parseInput", e2);
         }
         // A failed decode leaves an empty array, and the split limit of 2 keeps any further
         // colons in the password. Exactly two pieces therefore means a name and a password were
         // found.
         String[] credentials2 = decodedAuthString == null ? new String[0] : decodedAuthString.split(":", 2);
         if (credentials2.length == 2)
         {
            logStatement(CLASS_NAME + ".parseInput", "Credentials username = " + credentials2[0] + " pswd empty = " + isNullOrEmpty(credentials2[1]));
            un = credentials2[0];
            pw = removeSpecialCharacters(credentials2[1]);
         }
      }
   
      logStatement(CLASS_NAME + ".parseInput", "40");
      // Attribute values pass through removeSpecialCharacters. A missing value comes out as the
      // text null, so a missing pSrvName gives srvName="null".
      StringBuffer inputVO = new StringBuffer();
      inputVO.append("<ip srvName=\"" + removeSpecialCharacters(srvName) + "\"");                
      logStatement(CLASS_NAME + ".parseInput", "45");
      inputVO.append(" reqMethod=\"" + removeSpecialCharacters(reqMethod) + "\"");
      logStatement(CLASS_NAME + ".parseInput", "50");
      inputVO.append(" acceptLang=\"" + removeSpecialCharacters(acceptLang) + "\"");
      logStatement(CLASS_NAME + ".parseInput", "52");
      inputVO.append(" deviceType=\"" + removeSpecialCharacters(deviceType) + "\"");
      logStatement(CLASS_NAME + ".parseInput", "54");
      inputVO.append(" deviceOS=\"" + removeSpecialCharacters(deviceOS) + "\"");
         
      // Append host to input VO
      // Use https if the Referer or host header starts with https
      logStatement(CLASS_NAME + ".parseInput", "55");
      StringBuffer buf = new StringBuffer();
      // https is chosen when the Referer begins with https or HTTPS; mixed-case prefixes fall
      // through to the next test.
      if (pRequest.getHeader("Referer") != null &&
          (pRequest.getHeader("Referer").indexOf("https") == 0 || pRequest.getHeader("Referer").indexOf("HTTPS") == 0))
      {         
         buf.append("https")
            .append("://")
            .append(hostName);
      }
      else if (((pRequest
                             .getHeader("X-Com-ApplaudSolutions-Host") != null &&
                 pRequest.getHeader("X-Com-ApplaudSolutions-Host").indexOf("https") == 0)) || 
               (pRequest
                        .getHeader("X-Com-ApplaudSolutions-Host") != null &&
                 pRequest.getHeader("X-Com-ApplaudSolutions-Host").indexOf("HTTPS") == 0))
      {    
         // The same https choice applies when the custom host header begins with https or HTTPS.
         buf.append("https")
            .append("://")
            .append(hostName);
      }
      else
      {    
         // Otherwise the servlet's own scheme is used. The host name always comes from the
         // request's server name, never from either header.
         buf.append(scheme)
            .append("://")
            .append(hostName);
      }

      if (port != 80 && 
          port != 443)
      {
         buf.append(":").append(port);
      }
      String host = buf.toString();
      
      inputVO.append(" host=\"" + removeSpecialCharacters(host) + "\"");
      logStatement(CLASS_NAME + ".parseInput", "57");
      inputVO.append(" userAgent=\"" + removeSpecialCharacters(userAgent) + "\"");
      
      logStatement(CLASS_NAME + ".parseInput", "60");
      // From here on, optional attributes are written only when non-empty, so PL/SQL sees them as
      // absent rather than blank.
      if (ipAddress != null &&
          ipAddress.length() > 0)
      {
         logStatement(CLASS_NAME + ".parseInput", "62");
         inputVO.append(" ip=\"" + removeSpecialCharacters(ipAddress) + "\"");
      }
      
      logStatement(CLASS_NAME + ".parseInput", "64");
      if (un != null &&
          un.length() > 0)
      {
         logStatement(CLASS_NAME + ".parseInput", "65");
         inputVO.append(" un=\"" + removeSpecialCharacters(un) + "\"");
      }
      
      logStatement(CLASS_NAME + ".parseInput", "70");
      if (pw != null &&
          pw.length() > 0)
      {
         logStatement(CLASS_NAME + ".parseInput", "75");
         // pw was escaped when it was decoded, so it is appended directly; escaping it again would
         // turn &amp; into &amp;amp;.
         inputVO.append(" pw=\"" + pw + "\"");
      }
      
      logStatement(CLASS_NAME + ".parseInput", "80");
      if (respKey != null &&
          respKey.length() > 0)
      {
         logStatement(CLASS_NAME + ".parseInput", "85");
         inputVO.append(" respKey=\"" + removeSpecialCharacters(respKey) + "\"");
      }
      
      logStatement(CLASS_NAME + ".parseInput", "90");
      if (respApp != null &&
          respApp.length() > 0)
      {
         logStatement(CLASS_NAME + ".parseInput", "95");
         inputVO.append(" respApp=\"" + removeSpecialCharacters(respApp) + "\"");
      }
      
      logStatement(CLASS_NAME + ".parseInput", "100");
      if (sgId != null &&
          sgId.length() > 0)
      {
         logStatement(CLASS_NAME + ".parseInput", "105");
         inputVO.append(" sgId=\"" + removeSpecialCharacters(sgId) + "\"");
      }
      
      logStatement(CLASS_NAME + ".parseInput", "110");
      if (lang != null &&
          lang.length() > 0)
      {
         logStatement(CLASS_NAME + ".parseInput", "115");
         inputVO.append(" overrideLang=\"" + removeSpecialCharacters(lang) + "\"");
      }
      
      logStatement(CLASS_NAME + ".parseInput", "116");
      if (overrideLang != null &&
          overrideLang.length() > 0)
      {
         logStatement(CLASS_NAME + ".parseInput", "118");
         inputVO.append(" appsLang=\"" + removeSpecialCharacters(overrideLang) + "\"");
      }
                     
      
      logStatement(CLASS_NAME + ".parseInput", "120");
      if (pageNum != null &&
          pageNum.length() > 0)
      {
         logStatement(CLASS_NAME + ".parseInput", "125");
         inputVO.append(" pageNum=\"" + removeSpecialCharacters(pageNum) + "\"");
      }
      
      // Closes the start tag before the parameter children are added.
      inputVO.append(">");
      
      // Add parameters
      logStatement(CLASS_NAME + ".parseInput", "130");
      // Each parameter name is visited once. getParameter returns only the first value of a
      // repeated parameter.
      Enumeration pe = pRequest.getParameterNames();
      while (pe.hasMoreElements())
      {
         logStatement(CLASS_NAME + ".parseInput", "135");
         String pn = (String)pe.nextElement();
                  
         // The excluded names are those already sent as attributes, plus pBasicAuth and
         // pBase64Data.
         if (pn != null && 
             !pn.equals("pBasicAuth") && 
             !pn.equals("pSrvName") && 
             !pn.equals("pDeviceType") && 
             !pn.equals("pDeviceOS") && 
             !pn.equals("pRespKey") && 
             !pn.equals("pRespApp") && 
             !pn.equals("pSgId") && 
             !pn.equals("pLang") && 
             !pn.equals("pPageNum") && 
             !pn.equals("pBase64Data")) 
         {
            logStatement(CLASS_NAME + ".parseInput", "140");
                                     
            // Names are escaped, but values go into CDATA unescaped. Any ]]> is split across two
            // sections: a]]>b becomes a]]]]><![CDATA[>b, which reads back as a]]>b.
            inputVO.append("<P name=\"" + 
                           removeSpecialCharacters(pn) + 
                           "\"><![CDATA[" + 
                           String.valueOf(pRequest.getParameter(pn)).replace("]]>", "]]]]><![CDATA[>") + 
                           "]]></P>");
         }
      }
         
      inputVO.append("</ip>");
      
      endMethod(CLASS_NAME + ".parseInput");

      return inputVO.toString();
   }


   /** This is the internal method that calls to PL/SQL. */
   private String invokeXMLInternal(HttpServletResponse pResponse,
                                    Connection pConn, 
                                    String pInputVO)
   {
      // Calls invoke_xmlclob with the input XML. :1 receives the CLOB result, and :3 the
      // authorization flag handed to chkAuthorized.
      startMethod(CLASS_NAME + ".invokeXMLInternal");
      String outputText = null;
      OracleCallableStatement stmnt = null;
      try 
      {                      
         logStatement(CLASS_NAME + ".invokeXMLInternal", "5");
         stmnt = (OracleCallableStatement)pConn.prepareCall("begin :1 := xxas_com_srv_mgr_pkg.invoke_xmlclob(:2, :3); end; ");
         stmnt.registerOutParameter(1, Types.CLOB);
         stmnt.setString(2, pInputVO);
         stmnt.registerOutParameter(3, Types.VARCHAR);
         stmnt.execute();
         
         CLOB clob = stmnt.getCLOB(1);
         String authorized = stmnt.getString(3); 
         // CLOBToString turns an empty CLOB into null.
         outputText = CLOBToString(clob); 

         logStatement(CLASS_NAME + ".invokeXMLInternal", "10");
         // Runs after the result is read, so a 401 still carries the XML body.
         chkAuthorized(pResponse, authorized);
         logStatement(CLASS_NAME + ".invokeXMLInternal", "15");
      } 
      catch (Exception e) 
      {
         logException(CLASS_NAME + ".invokeXMLInternal", e);
         // Any failure in the call or in reading its result gives status 500 and a null result,
         // and chkAuthorized is skipped.
         pResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      } 
      finally 
      {
         try 
         {
            stmnt.close();
            logStatement(CLASS_NAME + ".invokeXMLInternal", "20");
         } 
         catch (Exception e) 
         {
            logStatement(CLASS_NAME + ".invokeXMLInternal", "25");
            logException(CLASS_NAME + ".invokeXMLInternal", e);
         }  
      }
      
      // Set after the finally block, so the MIME type is XML even when the call failed.
      gMimeType = XML_MIME_TYPE;  // Mime Type
      
      endMethod(CLASS_NAME + ".invokeXMLInternal");
      
      return outputText;
   }
   

   /** This is the method that returns the authentication error message as a BLOB. */
   private byte[] getAuthError(Connection pConn)
   {
      startMethod(CLASS_NAME + ".getAuthError");
      byte[] rslt = null;
      OracleCallableStatement stmnt = null;
      try 
      {
         logStatement(CLASS_NAME + ".getAuthError", "5");                

         // get_auth_error takes no input and returns a BLOB. The blob entry points use it when
         // session validation fails.
         stmnt = (OracleCallableStatement)pConn.prepareCall("begin :1 := xxas_com_srv_mgr_pkg.get_auth_error; end; ");
         stmnt.registerOutParameter(1, Types.BLOB);
         stmnt.execute();
         
         logStatement(CLASS_NAME + ".getAuthError", "10");

         BLOB blob = stmnt.getBLOB(1);
         
         logStatement(CLASS_NAME + ".getAuthError", "15");
                        
         // A null BLOB leaves the result null.
         if (blob != null)
         {
            // JDBC LOB positions start at 1, so this reads the whole BLOB; the length is cast to
            // int for the array size.
            rslt = blob.getBytes(1, (int)blob.length());
         }
         
         logStatement(CLASS_NAME + ".getAuthError", "20");
      } 
      catch (Exception e) 
      {
         logException(CLASS_NAME + ".getAuthError", e);
      } 
      finally 
      {
         try 
         {
            // Guarded because prepareCall may not have run, for example when the connection was
            // null.
            if (stmnt != null)
            {
               stmnt.close();
            }

            logStatement(CLASS_NAME + ".getAuthError", "25");
         } 
         catch (Exception e) 
         {
            logStatement(CLASS_NAME + ".getAuthError", "30");
            logException(CLASS_NAME + ".getAuthError", e);
         }  
      }
      
      gMimeType = XML_MIME_TYPE;  // Mime Type
      
      endMethod(CLASS_NAME + ".getAuthError");
      
      return rslt;
   }

  
   /** This is the internal method that calls to PL/SQL. */
   private byte[] invokeXMLBlobInternal(HttpServletResponse pResponse,
                                        Connection pConn, 
                                        String pInputVO)
   {
      startMethod(CLASS_NAME + ".invokeXMLBlobInternal");
      byte[] rslt = null;
      OracleCallableStatement stmnt = null;
      try 
      {
         logStatement(CLASS_NAME + ".invokeXMLBlobInternal", "5");                
         // Same input and output layout as invoke_xmlclob, but the result is a BLOB and is
         // returned as bytes without conversion.
         stmnt = (OracleCallableStatement)pConn.prepareCall("begin :1 := xxas_com_srv_mgr_pkg.invoke_xmlblob(:2, :3); end; ");
         stmnt.registerOutParameter(1, Types.BLOB);
         stmnt.setString(2, pInputVO);
         stmnt.registerOutParameter(3, Types.VARCHAR);
         stmnt.execute();
         logStatement(CLASS_NAME + ".invokeXMLBlobInternal", "10");

         BLOB blob = stmnt.getBLOB(1);
         String authorized = stmnt.getString(3);
      
         logStatement(CLASS_NAME + ".invokeXMLBlobInternal", "15");
         if (blob != null)
         {
            rslt = blob.getBytes(1, (int)blob.length());
         }

         // Checked only after the bytes are read, so the body is kept even when a 401 is set.
         chkAuthorized(pResponse, authorized);
         
         logStatement(CLASS_NAME + ".invokeXMLBlobInternal", "20");
      } 
      catch (Exception e) 
      {
         logException(CLASS_NAME + ".invokeXMLBlobInternal", e);
         pResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      } 
      finally 
      {
         try 
         {
            stmnt.close();
            logStatement(CLASS_NAME + ".invokeXMLBlobInternal", "25");
         } 
         catch (Exception e) 
         {
            logStatement(CLASS_NAME + ".invokeXMLBlobInternal", "30");
            logException(CLASS_NAME + ".invokeXMLBlobInternal", e);
         }  
      }
      
      gMimeType = XML_MIME_TYPE;  // Mime Type
      
      endMethod(CLASS_NAME + ".invokeXMLBlobInternal");
      
      return rslt;
   }
  
  
   /** Strips off any leading headers and trailing boundary characters leaving only the bytes of the blob. */
   private byte[] getBytesFromMimeMultipart(HttpServletRequest pRequest)
   {
      // Reads the whole request body into memory, then walks the parts between multipart
      // delimiters. It keeps the content of a part whose headers include Content-Type:
      // application/octet-stream; when several parts match, the last one wins.
      startMethod(CLASS_NAME + ".getBytesFromMimeMultipart");
      
      // The default blob bytes array to return if something goes wrong
      byte[] blobBytes = new byte[0];

      try
      {
         logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "5");
         InputStream is = pRequest.getInputStream();
         String contentTypeStr = pRequest.getContentType();
         logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "10");
         
         // Extract the boundary from the contentType string,
         // create boundary string and get bytes from that.
         String boundaryString = contentTypeStr.substring(contentTypeStr.indexOf("boundary=")+9).trim();
         // The boundary is everything after boundary= in the Content-Type header, trimmed. For
         // example, boundary="abc" gives "abc", and the steps below strip the quotes to leave abc.
         logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "boundary: " + boundaryString);
         if (boundaryString.startsWith("\"")){
            logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "15");
            boundaryString = boundaryString.substring(1, boundaryString.length());
         }
         if (boundaryString.endsWith("\"")){
            logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "20");
            boundaryString = boundaryString.substring(0, boundaryString.length()-1);
         }
                     
            
         // Parts are delimited by two dashes plus the boundary, and the closing delimiter adds two
         // more dashes: abc gives --abc and --abc--.
         boundaryString = "--" + boundaryString;
         byte[] boundary = boundaryString.getBytes();
         byte[] endBoundary = (boundaryString + "--").getBytes();
   
         logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "25");
         
         // read all bytes from the InputStream into a byte array
         ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         
         // Copies the stream in 1024-byte chunks until read returns -1. The stream is closed
         // afterwards, so the body cannot be read again.
         for (int len; (len = is.read(buffer)) != -1;)
         {
            byteOutputStream.write(buffer, 0, len);
         }
         is.close();
         
         byte[] requestBody = byteOutputStream.toByteArray();
               
         logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "30");
         
         // search for end boundary and extract bounded bytes into a part 
         int lastBoundaryIndex = ByteArrayUtil.indexOf(requestBody, endBoundary);
         logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "35");
         // detect and extract bounded bytes
         byte[] bcontentHeaderForFileData = "Content-Type: application/octet-stream".getBytes();
         
         logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "40");

         // The closing delimiter begins with the ordinary one, so stepping from delimiter to
         // delimiter lands on lastBoundaryIndex and ends the loop.
         int partNum = 0;
         int i = ByteArrayUtil.indexOf(requestBody, boundary);
         while(i != lastBoundaryIndex)
         {
            partNum++;
            logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "45");
            // blobBytes keeps whatever was found within the first 50 parts.
            if (partNum > 50)
            {
               break; // If partNum > 50, something is wrong and we might be stuck in an infinite loop.
            }
            
            // find end of part
            int startIndex = i + boundary.length;
            // The part ends where the next delimiter starts, which may be the closing one.
            int endIndex = ByteArrayUtil.indexOf(requestBody, boundary, startIndex);
   
            logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "50");
         
            // detect blob bytes by comparing header
            int ix = ByteArrayUtil.indexOf(requestBody, 
                                           bcontentHeaderForFileData, 
                                           startIndex, 
                                           (endIndex-2)-startIndex);
            // The header is searched only inside this part: the range starts at startIndex and
            // spans (endIndex-2)-startIndex bytes, so a match in a later part is not taken.
            if(ix != -1)
            {
               logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "55");
               // The header is 38 bytes long. With it at offset 20 the data starts at 20+38+4=62,
               // and with the next delimiter at 100 the data ends at 98 after the CRLF is dropped,
               // giving 36 bytes. This assumes the octet-stream header is the part's last header
               // line.
               startIndex = ix + bcontentHeaderForFileData.length + 4; // Get past CRLFCRLF (\r\n\r\n)
               endIndex = endIndex - 2; // Adjust for trailing CRLF (\r\n)
               blobBytes = new byte[endIndex-startIndex];
               logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "60");
               System.arraycopy(requestBody, startIndex, blobBytes, 0, endIndex-startIndex);
               logStatement(CLASS_NAME + ".getBytesFromMimeMultipart", "65");
            }
         
            // Continues from just past the current delimiter, which finds the same next delimiter
            // as endIndex.
            i = ByteArrayUtil.indexOf(requestBody, boundary, i + boundary.length);
         }
      }
      catch (Exception e)
      {
         logException(CLASS_NAME + ".getBytesFromMimeMultipart", e);
         // Unlike the other methods, this one rethrows, so the generic catch in invokeBlobUpdate
         // ends the request with a null result.
         throw new IllegalStateException(e);
      }
      endMethod(CLASS_NAME + ".getBytesFromMimeMultipart");
      return blobBytes;
   }


   /** This is the internal method that invokes the blob query service. */
   private byte[] invokeBlobQueryInt(HttpServletResponse pResponse,
                                     Connection pConn, 
                                     String pInputVO)
   {
      startMethod(CLASS_NAME + ".invokeBlobQueryInt");
      byte[] rslt = null;
      OracleCallableStatement stmnt = null;
      try 
      {
         logStatement(CLASS_NAME + ".invokeBlobQueryInt", "5");                

         // Out parameters :3 to :7 carry the authorization flag, MIME type, file name,
         // inline-or-attachment value and content length; these are copied into fields for the
         // getters.
         stmnt = (OracleCallableStatement)pConn.prepareCall("begin :1 := xxas_com_srv_mgr_pkg.invoke_get_blob(:2, :3, :4, :5, :6, :7); end; ");
         stmnt.registerOutParameter(1, Types.BLOB);
         stmnt.setString(2, pInputVO);
         stmnt.registerOutParameter(3, Types.VARCHAR);
         stmnt.registerOutParameter(4, Types.VARCHAR);
         stmnt.registerOutParameter(5, Types.VARCHAR);
         stmnt.registerOutParameter(6, Types.VARCHAR);
         stmnt.registerOutParameter(7, Types.NUMERIC);
         logStatement(CLASS_NAME + ".invokeBlobQueryInt", "10");

         stmnt.execute();
         
         logStatement(CLASS_NAME + ".invokeBlobQueryInt", "15");
         BLOB blob = stmnt.getBLOB(1);
         String authorized    = stmnt.getString(3);
         // The fields are set before the BLOB is read, so they are kept even if reading the bytes
         // fails afterwards.
         gMimeType         = stmnt.getString(4);
         gFileName         = stmnt.getString(5);
         gInlineOrAttachment = stmnt.getString(6);
         gContentLength    = stmnt.getBigDecimal(7);
         
         logStatement(CLASS_NAME + ".invokeBlobQueryInt", "20");
         if (blob != null)
         {
            rslt = blob.getBytes(1, (int)blob.length());
         }
         
         logStatement(CLASS_NAME + ".invokeBlobQueryInt", "25");
         chkAuthorized(pResponse, authorized);
         logStatement(CLASS_NAME + ".invokeBlobQueryInt", "30");
      } 
      catch (Exception e) 
      {
         logException(CLASS_NAME + ".invokeBlobQueryInt", e);
         // No XML MIME type is set in this method, so after a failure gMimeType holds whatever was
         // read before the error, or null.
         pResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      } 
      finally 
      {
         try 
         {
            stmnt.close();
            logStatement(CLASS_NAME + ".invokeBlobQueryInt", "35");
         } 
         catch (Exception e) 
         {
            logException(CLASS_NAME + ".invokeBlobQueryInt", e);
         }  
      }
      
      endMethod(CLASS_NAME + ".invokeBlobQueryInt");
      
      return rslt;
   }


   /** This is the internal method that invokes the blob update service. */
   private String invokeBlobUpdateInt(HttpServletResponse pResponse,
                                      Connection pConn, 
                                      String pInputVO, 
                                      byte[] pData)
   {
      startMethod(CLASS_NAME + ".invokeBlobUpdateInt");
      OracleCallableStatement stmnt = null;
      BLOB b_blob = null;
      String rslt = null;
      try 
      {
         logStatement(CLASS_NAME + ".invokeBlobUpdateInt", "5");
      
         // Create a temporary blob          
         b_blob = BLOB.createTemporary(pConn, false, BLOB.DURATION_SESSION);
      
         // The temporary BLOB has session duration but is freed in the finally block whether or
         // not the call succeeded.
         logStatement(CLASS_NAME + ".invokeBlobUpdateInt", "10");
                   
         // Fill in this temporary blob      
         b_blob.setBytes(1, pData);
  
         logStatement(CLASS_NAME + ".invokeBlobUpdateInt", "15");
      
         // Pass the blob to PL/SQL         
         stmnt = (OracleCallableStatement)pConn.prepareCall("begin :1 := xxas_com_srv_mgr_pkg.invoke_set_blob(:2, :3, :4); end; ");
         // The function takes the input XML at :2 and the file at :3, returns a CLOB result, and
         // puts the authorization flag in :4.
         stmnt.registerOutParameter(1, Types.CLOB);
         stmnt.setString(2, pInputVO);
         stmnt.setBLOB(3, b_blob);
         stmnt.registerOutParameter(4, Types.VARCHAR);
         logStatement(CLASS_NAME + ".invokeBlobUpdateInt", "20");
         stmnt.execute();
         logStatement(CLASS_NAME + ".invokeBlobUpdateInt", "25");
         CLOB clob = stmnt.getCLOB(1);
         String authorized = stmnt.getString(4); 
         rslt = CLOBToString(clob);
         
         logStatement(CLASS_NAME + ".invokeBlobUpdateInt", "30");
         // Runs after the CLOB is read, so the XML result is returned alongside any 401.
         chkAuthorized(pResponse, authorized);
         logStatement(CLASS_NAME + ".invokeBlobUpdateInt", "35");
      } 
      catch (Exception e) 
      {
         logException(CLASS_NAME + ".invokeBlobUpdateInt", e);
         pResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      } 
      finally 
      {
         try 
         {
            if (b_blob != null)
            {
               b_blob.freeTemporary();
            }
            stmnt.close();
            logStatement(CLASS_NAME + ".invokeBlobUpdateInt", "40");
         } 
         catch (Exception e2) 
         {
            logException(CLASS_NAME + ".invokeBlobUpdateInt", e2);
         }
         
      }
      
      gMimeType = XML_MIME_TYPE;  // Mime Type
      
      endMethod(CLASS_NAME + ".invokeBlobUpdateInt");
      return rslt;
   }


   /** This is the internal method that invokes the blob update service with Base64 data as a clob. */
   private String invokeBlobAsClobUpdateInt(HttpServletResponse pResponse,
                                            Connection pConn, 
                                            String pInputVO, 
                                            String pData)
   {
      startMethod(CLASS_NAME + ".invokeBlobAsClobUpdateInt");
      OracleCallableStatement stmnt = null;
      CLOB c_clob = null;
      String rslt = null;
      try 
      {
         logStatement(CLASS_NAME + ".invokeBlobAsClobUpdateInt", "5");
      
         // Create a temporary clob          
         c_clob = CLOB.createTemporary(pConn, false, CLOB.DURATION_SESSION);
      
         // The Base64 text is copied unchanged into a temporary CLOB with session duration, the
         // character counterpart of the BLOB path, and freed again in the finally block.
         logStatement(CLASS_NAME + ".invokeBlobAsClobUpdateInt", "10");
                   
         // Fill in this temporary clob      
         c_clob.setString(1, pData);
  
         logStatement(CLASS_NAME + ".invokeBlobAsClobUpdateInt", "15");
      
         // Pass the clob to PL/SQL         
         stmnt = (OracleCallableStatement)pConn.prepareCall("begin :1 := xxas_com_srv_mgr_pkg.invoke_set_blob_as_clob(:2, :3, :4); end; ");
         // Same layout as invoke_set_blob, with the CLOB at :3 and the flag at :4.
         stmnt.registerOutParameter(1, Types.CLOB);
         stmnt.setString(2, pInputVO);
         stmnt.setCLOB(3, c_clob);
         stmnt.registerOutParameter(4, Types.VARCHAR);
         logStatement(CLASS_NAME + ".invokeBlobAsClobUpdateInt", "20");
         stmnt.execute();
         logStatement(CLASS_NAME + ".invokeBlobAsClobUpdateInt", "25");
         CLOB clob = stmnt.getCLOB(1);
         String authorized = stmnt.getString(4); 
         rslt = CLOBToString(clob);
         
         logStatement(CLASS_NAME + ".invokeBlobAsClobUpdateInt", "30");
         chkAuthorized(pResponse, authorized);
         logStatement(CLASS_NAME + ".invokeBlobAsClobUpdateInt", "35");
      } 
      catch (Exception e) 
      {
         logException(CLASS_NAME + ".invokeBlobAsClobUpdateInt", e);
         pResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      } 
      finally 
      {
         try 
         {
            if (c_clob != null)
            {
               c_clob.freeTemporary();
            }
            stmnt.close();
            logStatement(CLASS_NAME + ".invokeBlobAsClobUpdateInt", "40");
         } 
         catch (Exception e2) 
         {
            logException(CLASS_NAME + ".invokeBlobAsClobUpdateInt", e2);
         }
         
      }
      
      gMimeType = XML_MIME_TYPE;  // Mime Type
      
      endMethod(CLASS_NAME + ".invokeBlobAsClobUpdateInt");
      return rslt;
   }


   /** Reads the CLOB into a String, returns null if it is empty. */
   private String CLOBToString(CLOB c)
   { 
      startMethod(CLASS_NAME + ".CLOBToString");
      
      // Accumulate the data from the CLOB string here 
      StringBuffer sb_clob = new StringBuffer(""); 

      try 
      {
         logStatement(CLASS_NAME + ".CLOBToString", "5");                

         /* Use a standard Java Reader and stream for fetching the data */
         Reader instream = c.getCharacterStream(); 
         BufferedReader in = new BufferedReader(instream);
         logStatement(CLASS_NAME + ".CLOBToString", "10");
         
         int data; 

         // Reads one character at a time through the buffered reader until -1 marks the end.
         while((data = in.read())!= -1)
         {
            sb_clob.append((char) data);
         }
         in.close();
         logStatement(CLASS_NAME + ".CLOBToString", "15");
        
      } 
      catch (Exception e) 
      {
         // A read failure, including a null CLOB, is logged, and whatever was read so far is kept.
         logException(CLASS_NAME + ".CLOBToString", e);
      } 
      
      endMethod(CLASS_NAME + ".CLOBToString");
      
      // Empty content maps to null, so the result alone cannot show whether the CLOB was empty or
      // the read failed.
      if (sb_clob.toString().length() > 0)
      {
         return sb_clob.toString();
      }
      else
      {
         return null;
      }
   }

   /** returns true if flow of apps session class validations are required */
   
   protected boolean useAppsSessionClass(HttpServletRequest pRequest)
     {
        // Parse out basic authentication
        String basicAuth             = null;
        // Returns true only when the service is not one of the three named below and the request
        // carries one of three things: Basic credentials in the Authorization header, a non-blank
        // auth-token header, or pEncodedCred that decodes to a non-blank user name and password.
        String username              = null;
        String password              = null;
        String encodedCred           = null;
        String servicename               = null;
        boolean useAppsSession       = true;
       // When called from an entry point, gLog has just been cleared, so these log calls write
       // nothing.
       startMethod(CLASS_NAME + ".useAppsSessionClass");

       basicAuth = pRequest.getHeader("Authorization");
       servicename = pRequest.getParameter("pSrvName");

        logStatement(CLASS_NAME + ".useAppsSessionClass", "authorizationHeader present = " + !isNullOrEmpty(basicAuth));
       logStatement(CLASS_NAME + ".useAppsSessionClass", "serviceName = " + servicename);


        if(pRequest.getParameterMap().containsKey("pEncodedCred"))
        {
          // credentials are sent in instead of basic auth as a Base64 encoded username:password parameter
          logStatement(CLASS_NAME + ".useAppsSessionClass", "pEncodedCred param is present"); 
          encodedCred = pRequest.getParameter("pEncodedCred");
          String decodedAuthString = null;
          try
          {
            decodedAuthString = Base64.decode( encodedCred );

          }
          catch( Exception e2 )
          {
            logException(CLASS_NAME + ".useAppsSessionClass", e2);
          }
          // Same decoding as in parseInput, but here the password is kept unescaped and is used
          // only to check that it is present.
          String[] cred2 = decodedAuthString == null ? new String[0] : decodedAuthString.split(":", 2);
          if (cred2.length == 2)
          {
            logStatement(CLASS_NAME + ".useAppsSessionClass", "Credentials username = " + cred2[0] + " pswd empty = " + isNullOrEmpty(cred2[1]));
            username = cred2[0];
            password = cred2[1];
          }
        }
        else
         {
            logStatement(CLASS_NAME + ".useAppsSessionClass", "pEncodedCred param is not present");        
         }

        // A pSrvName of Queryi18n gives false even with an Authorization header, while any other
        // service with the header Basic X gives true. The prefix test ignores case but needs the
        // trailing space.
        useAppsSession =  
            !(
              ((servicename.equals("Queryi18n")) ||             //service does not require login
                 (servicename.equals("QueryProductStatuses")) || 
                 (servicename.equals("IsProductActivated")))    
             ) &&
            ((!isNullOrEmpty(basicAuth) && basicAuth.toUpperCase().startsWith("BASIC ")) ||
             (!isNullOrEmpty(pRequest.getHeader("X-Com-ApplaudSolutions-AuthToken") )) ||
             (!isNullOrEmpty(username) && !isNullOrEmpty(password) )); //either basic auth, an auth token or encoded credentials provided


       logStatement(CLASS_NAME + ".useAppsSessionClass",
                    "useAppsSession = " + String.valueOf(useAppsSession)); 
       endMethod(CLASS_NAME + ".useAppsSessionClass");

        return useAppsSession;
     }
    
    /**
     * isNullOrEmpty:checks whether a string is null or whether a string is empty
     *
     * @param str String
     * @return nullOrEmpty boolean
     */
    public static boolean isNullOrEmpty(String str)
     {
        // Trims first, so a string of spaces counts as empty: a blank string gives true, and " a "
        // gives false.
        return  (null == str ||
            "".equals(str.trim()));
    }
}
