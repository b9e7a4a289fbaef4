/*
 * Authenticates an HTTP request against the applications session layer and leaves the response
 * carrying an ICX session cookie for the resolved user. The constructor builds a WebAppsContext
 * from the request and response. validate then classifies the current session through
 * validateContext and takes credentials from a pEncodedCred parameter or a Basic header. It then
 * keeps, resets or replaces the session, checking credentials through an optional CustomAuth class
 * named in a profile option, a remote SSO login service, or validateLogin. The resulting session
 * id goes to addIcxSessionCookie before a PL/SQL call sets responsibility data.
 * validateExpiredSession is a lighter entry that rejects expired named sessions and runs validate
 * only for valid sessions that have an Authorization header.
 */
package xxas.oracle.apps.xxas.com;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.ListIterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.fnd.common.AppsLog;
import oracle.apps.fnd.common.Const;
import oracle.apps.fnd.common.Guest;
import oracle.apps.fnd.common.LangInfo;
import oracle.apps.fnd.common.ProfileStore;
import oracle.apps.fnd.common.URLTools;
import oracle.apps.fnd.common.WebAppsContext;
import oracle.apps.fnd.common.WebRequestUtil;
import oracle.apps.fnd.security.Base64;
import oracle.apps.fnd.security.SessionManager;
import oracle.apps.fnd.security.UserPwd;
import oracle.apps.fnd.sso.Authenticator;
import oracle.apps.fnd.sso.SessionMgr;
import oracle.apps.fnd.sso.Utils;
import oracle.jdbc.OracleCallableStatement;

/**
 * Holds the request, the response and a context built from them, so each instance serves exactly
 * one request/response pair, and its methods read and change that shared context in place.
 */
public class AppsSession {
  
  /**
   * Used as the prefix of every log module name, giving entries such as "<class name>.validate".
   */
  private static String className = AppsSession.class.getName();
  
  /**
   * Static, so every constructor call overwrites it and all instances and threads see the cookie
   * name stored by the most recently constructed instance.
   */
  public static String validIcxSessionCookieName=null; 
  
  private HttpServletRequest httpServletRequest;
  private HttpServletResponse httpServletResponse;
  /**
   * Created in the constructor and never replaced; it supplies the session state, user, JDBC
   * connection, profile store and log used by every other method.
   */
  private WebAppsContext webAppsContext;
  private AppsLog appsLog;
  private String icxSessionCookieName;
  /**
   * Filled lazily by getBaseInstalledLangCode and reused for the life of this instance; null means
   * not looked up yet.
   */
  private String baseInstalledLang;
  /**
   * Optional Basic header value from the caller; when non-null, validate uses it in place of the
   * request's own Authorization header.
   */
  private String basicHeader=null;
  
  /**
   * Failure kinds carried by AppsSessionException; several unrelated steps share CUSTOM_VALIDATION
   * or CREATE_JDBC_CONNECTION, so a code identifies a group of failures rather than one exact
   * step.
   */
  public enum ERROR_CODE {
    CREATE_WEB_APPS_CONTEXT,
    CREATE_GUEST_SESSION,
    DECODE_AUTHORIZATION_HEADER,
    EXPIRED_OR_INVALID_USERNAME_PASSWORD,
    CONNECTING_TO_SSO_SERVER,
    RESETING_EXPIRE_SESSION,
    CREATE_ICX_SESSION,
    CUSTOM_VALIDATION,
    CREATE_JDBC_CONNECTION
  };
  
  /**
   * Order matters: the context must exist before appsLog and the cookie name can be read from it,
   * and a failed or null context aborts construction with CREATE_WEB_APPS_CONTEXT.
   */
  public AppsSession(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String basicHeader) throws AppsSessionException, IOException {
    super();
    this.httpServletRequest = httpServletRequest;
    this.httpServletResponse = httpServletResponse;
    this.webAppsContext = createWebAppsContext();
    this.appsLog = webAppsContext.getAppsLog();
    this.icxSessionCookieName = webAppsContext.getSessionCookieName();
    this.basicHeader=basicHeader;
    // Publishes this instance's cookie name through the shared static field.
    validIcxSessionCookieName=icxSessionCookieName;    
  }
  
  public WebAppsContext getWebAppsContext() {
      return this.webAppsContext;
  }

  /**
   * 1. validate context using getTokenOrCookie first 
   * 2. validate expiration based on status as well as the basic authorization header (user/pwd)      
   *    2.1 if the user/pwd is the same then reset same session id and reset last connect, counter= 1, xsid and return the new xsid to the caller
   *    2.2 if the user/pwd is different then disconnect the session and return a brand new xsid      
   * 3. validate basic authorization header (user/pwd)
   * 4. if the submitted user-pwd can not be validated by standard means, then return an error
   * 5. if the submitted user-pwd can be validated (i.e. not expired, not guest) by standard means a new session has to be created 
   * @throws AppsSessionException
   * @throws IOException 
   */
  public void validate() throws AppsSessionException, IOException {
    // validateContext runs first and may already have created a guest session; its status and the
    // context's current user decide later whether the session is kept, reset in place or replaced.
    logStart("validate");

    /***************************** VALIDATE CONTEXT - START *****************************/

    String sessionStatus = validateContext();
    String sessionUserName = webAppsContext.getUserName();
    
    OracleCallableStatement stmtCallUse2FA = null;
    OracleCallableStatement stmtCallCustomAuth = null;
    OracleCallableStatement stmtCallAfterLogin = null;
    
    String customAuthProgram = null;

    String icxSessionValue = null;
    String encodedCred=null;
    String userName=null;
    String passwd=null;
    
    String authorizationHeader=null;
    String tokenHeader=null;
    
    log("validate", "Session User Name = " + sessionUserName);
    
    // Stays true on every path except an expired named session for the same user, which resets the
    // existing session instead of creating one.
    boolean bNewSessionNecessary=true;
    
    Connection con;
    
    //check if the profile option has a classname
    try {
            
      // This connection stays in con and is reused for the responsibility call near the end;
      // autocommit is turned off for it.
      con = webAppsContext.getJDBCConnection();
      con.setAutoCommit(false);        
      
      //read the 2FA profile option; its value is not used here
      String profileOptionName = "XXAS_AUTH_USE_2FA";      
      String sqlGetProfile = "begin fnd_profile.get(:1, :2); end; ";
      stmtCallUse2FA = (OracleCallableStatement) con.prepareCall(sqlGetProfile);      
      stmtCallUse2FA.setString(1, profileOptionName);
      stmtCallUse2FA.registerOutParameter(2, java.sql.Types.VARCHAR);      
      stmtCallUse2FA.execute();
      // The profile value is fetched, and the result is discarded.
      stmtCallUse2FA.getString(2);
            
      //get the customAuth classname if any
      profileOptionName = "XXAS_AUTH_CUSTOM_CLASS";      
      stmtCallCustomAuth = (OracleCallableStatement) con.prepareCall(sqlGetProfile);      
      stmtCallCustomAuth.setString(1, profileOptionName);
      stmtCallCustomAuth.registerOutParameter(2, java.sql.Types.VARCHAR);      
      stmtCallCustomAuth.execute();
      // A null value means no custom authenticator, so all later branches fall back to SSO or
      // standard FND login.
      customAuthProgram = stmtCallCustomAuth.getString(2);

    } catch (SQLException e) {
        log("validate", e.getMessage());
        throw new AppsSessionException(ERROR_CODE.CREATE_JDBC_CONNECTION);
    } finally {
      try {
        if (stmtCallUse2FA != null) {
          stmtCallUse2FA.close();
        }
        if (stmtCallCustomAuth != null) {
          stmtCallCustomAuth.close();
        }
      } catch (SQLException e) {
        log("validate", e.getMessage());
        throw new AppsSessionException(ERROR_CODE.CREATE_JDBC_CONNECTION);
      }
    }
    
    //continue with processing of the basic auth if any and get the user pwd given
    //this is needed regardless of SSO is enabled or not

    log("validate", "Profile option XXAS_AUTH_CUSTOM_CLASS value = " + customAuthProgram);

    authorizationHeader = httpServletRequest.getHeader("Authorization");    

    tokenHeader = httpServletRequest.getHeader("X-Com-ApplaudSolutions-Token");    
    log("validate", "token empty = " + isNullOrEmpty(tokenHeader));

    // The pEncodedCred parameter is checked before any Authorization header and holds base64 of
    // "user:password" without the "Basic " prefix.
    if (httpServletRequest.getParameterMap().containsKey("pEncodedCred")) {
      log("validate", "pEncodedCred param is present");
      encodedCred = httpServletRequest.getParameter("pEncodedCred");
      String userNamePassword = null;
      String[] credentials = null;
      
      //decode the base64 data
      try {
        userNamePassword=Base64.decode(encodedCred);
      } catch (Exception e) {
        log("validate", "Error decoding Encoded header = " + e.getMessage());
        throw new AppsSessionException(ERROR_CODE.DECODE_AUTHORIZATION_HEADER);
      }
      // The split limit of 2 keeps colons inside the password, so "bob:a:b" gives user "bob" and
      // password "a:b"; text with no colon gives a one-element array.
      credentials = userNamePassword.split(":", 2);
      log("validate", "Credentials username = " + credentials[0] + " pswd empty = " + (credentials.length < 2 || isNullOrEmpty(credentials[1])));
      userName=credentials[0];
      passwd=credentials.length > 1 ? credentials[1] : null;
    } else {
      log("validate", "pEncodedCred param is not present");
    }
    
    // When the parameter produced a full user and password, encodedCred gets a "Basic " prefix so
    // it can be sent unchanged as an Authorization value to validateSsoLogin.
    if(!isNullOrEmpty(userName) && !isNullOrEmpty(passwd)) {
      log("validate", "Not a BASIC authorization submit");
      log("validate", "Credentials username = " + userName + " pswd empty = " + isNullOrEmpty(passwd));
      encodedCred="Basic "+encodedCred;
    } else if (!isNullOrEmpty(authorizationHeader) && authorizationHeader.toUpperCase().startsWith("BASIC ") || basicHeader!=null) {
      log("validate", "BASIC Authorization header detected ");
      if(basicHeader!=null) {
        authorizationHeader=basicHeader;
      }
      // Drops the six characters of "Basic " and so expects basicHeader to carry the same prefix.
      String encodedUserPwd = authorizationHeader.substring(6);
      String decodedUserPwd = null;
      String[] credentials = null;
      
      //decode the base64 data
      try {
        decodedUserPwd=Base64.decode(encodedUserPwd);
      } catch (Exception e) {
        log("validate", "Error decoding Authorization header = " + e.getMessage());
        throw new AppsSessionException(ERROR_CODE.DECODE_AUTHORIZATION_HEADER);
      }
      credentials = decodedUserPwd.split(":", 2);
      log("validate", "Credentials username = " + (credentials.length > 0 ? credentials[0] : null) + " pswd empty = " + (credentials.length < 2 || isNullOrEmpty(credentials[1])));
      userName=credentials.length > 0 ? credentials[0] : null;
      passwd=credentials.length > 1 ? credentials[1] : null;
      // Any missing user or password ends the request with EXPIRED_OR_INVALID_USERNAME_PASSWORD
      // instead of the silent return used when no credentials were offered.
      if (credentials == null || credentials.length != 2 || isNullOrEmpty(userName) || isNullOrEmpty(passwd)) {
        log("validate", "Invalid Credentials");
        throw new AppsSessionException(ERROR_CODE.EXPIRED_OR_INVALID_USERNAME_PASSWORD);
      }      
    } else {
      // With no usable credentials the method returns normally, adds no cookie and leaves whatever
      // session validateContext produced, possibly a guest one.
      log("validate", "Invalid Credentials");
      return;      
    }

    
    // A valid guest session falls through to new-session creation. The same named user, compared
    // case-insensitively, keeps the current session and returns early without the responsibility
    // call. A different user has the old session disabled and the HttpSession invalidated, and the
    // flag is still true, so a new session follows.
    if (Const.VALID.equalsIgnoreCase(sessionStatus)) {
      icxSessionValue=getTokenOrCookie();
      if (Guest.getInstance().isGuest(sessionUserName)) {
        log("validate", "Valid guest session; continue towards session upgrade to name fnd user");
        bNewSessionNecessary=true;
      } else {
        // the request already has an icx session
        if (userName.equalsIgnoreCase(webAppsContext.getUserName())) {
          // just use the current session itself
          logEnd("validate", "The request already has an icx session; writing a Success response, returning");          
          return;
        } else {
          log("validate", "The request already has an icx session; but for a different user");
          try {
            // A failed disconnect is only logged, so switching users continues regardless.
            disconnect(icxSessionValue);
          } catch (SQLException e) {
            log("validate", e.getMessage());
          }
          invalidateSession();
        }
      }
    } else if (Const.EXPIRED_PUBLIC.equalsIgnoreCase(sessionStatus) || Const.EXPIRED.equalsIgnoreCase(sessionStatus)) {
      // An expired guest session needs nothing here, because the flag is still true and a fresh
      // session is created below.
      if (Guest.getInstance().isGuest(sessionUserName)) {
        // continue towards guest session
      } else {
        // Session Expired
        log("validate", "Fnd named user session expired");
        icxSessionValue=getTokenOrCookie();
        // sessionUserName may be null, in which case equalsIgnoreCase returns false and the
        // expired session is disabled instead of reset.
        if (userName.equalsIgnoreCase(sessionUserName)) {
          bNewSessionNecessary=false;
          try {
            log("validate", "Reseting the expired session with id = " + webAppsContext.getSessionIdAsInt() + " && xsid empty = " + isNullOrEmpty(icxSessionValue));
            // Three ways to revalidate the same user: standard (SSO first, then FND password),
            // custom class only, or custom class plus the standard way.
            if (customAuthProgram==null) {
              log("validate", "Profile option value is null");
              //reset the same session with a new xsid
              if(Utils.isSSOMode()) {
                //try to authenticate against SSO
                if(authorizationHeader!=null) {
                  // SSO is tried with the request header when present, else with the prefixed
                  // pEncodedCred. When SSO returns a cookie, that session is used and the expired
                  // one is not reset.
                  icxSessionValue = validateSsoLogin(authorizationHeader);
                } else if (encodedCred!=null) { 
                  icxSessionValue = validateSsoLogin(encodedCred);
                }
                // validateSsoLogin returns null when no SSO URL is configured, the server refuses,
                // or no matching cookie comes back, so the FND password check and an in-place
                // reset follow.
                if(icxSessionValue==null) {                
                  //resusbmit fnd authentication
                  validateLogin(userName, passwd);
                  //in case of Expire session just reset the existing session and set a cookie: 
                  icxSessionValue = resetICXSession(webAppsContext.getSessionIdAsInt());
                }
              } else {
                validateLogin(userName, passwd);
                //in case of Expire session just reset the existing session and set a cookie: 
                icxSessionValue = resetICXSession(webAppsContext.getSessionIdAsInt());
              }
              log("validate", "For expired session, new cookie value empty = " + isNullOrEmpty(icxSessionValue));
            } else {
              log("validate", "Profile option value is not null");
              //custom authentication pgm defined
              try {
                // Reflection needs a public no-argument constructor and a class implementing
                // CustomAuth; a missing or non-instantiable class maps to CUSTOM_VALIDATION.
                CustomAuth customAuth = (CustomAuth) Class.forName(customAuthProgram).newInstance();
                boolean bRet = customAuth.validate(userName, passwd, tokenHeader);
                if (!bRet) {
                    throw new AppsSessionException(ERROR_CODE.CUSTOM_VALIDATION);
                } else {
                  // When the custom class suppresses standard authentication, its own check is
                  // enough and neither SSO nor the FND password is consulted before the reset.
                  boolean suppressStandardAuth = customAuth.supressStandardAuth();
                  if (suppressStandardAuth) {
                      //reset the same session with a new xsid
                      icxSessionValue = resetICXSession(webAppsContext.getSessionIdAsInt());
                  } else {
                    //validate against SSO and afterwards resubmit to FND and then reset the session
                    if(Utils.isSSOMode()) {
                      //try to authenticate against SSO
                      if(authorizationHeader!=null) {
                        icxSessionValue = validateSsoLogin(authorizationHeader);
                      } else if (encodedCred!=null) { 
                        icxSessionValue = validateSsoLogin(encodedCred);
                      } 
                      if(icxSessionValue==null) {                      
                        //resusbmit fnd authentication
                        validateLogin(userName, passwd);
                        icxSessionValue = resetICXSession(webAppsContext.getSessionIdAsInt());
                      }
                    } else {
                      //resusbmit fnd authentication
                      validateLogin(userName, passwd);
                      icxSessionValue = resetICXSession(webAppsContext.getSessionIdAsInt());
                    }             
                    log("validate", "Created a brand new session, xsid empty = " + isNullOrEmpty(icxSessionValue));                    
                  }
                }
              } catch (ClassNotFoundException e) {
                  log("validate", e.getMessage());
                  throw new AppsSessionException(ERROR_CODE.CUSTOM_VALIDATION);
              } catch (InstantiationException e) {
                  log("validate", e.getMessage());
                  throw new AppsSessionException(ERROR_CODE.CUSTOM_VALIDATION);
              } catch (IllegalAccessException e) {
                  log("validate", e.getMessage());
                  throw new AppsSessionException(ERROR_CODE.CUSTOM_VALIDATION);
              } catch (SQLException e) {
                  log("validate", e.getMessage());
                  throw new AppsSessionException(ERROR_CODE.CUSTOM_VALIDATION);
              }              
            }

          } catch (SQLException e) {
            // Covers SQL errors from the reset on the path without a custom class.
            log("validate", e.getMessage());
            throw new AppsSessionException(ERROR_CODE.RESETING_EXPIRE_SESSION);
          }
        } else {
          try {
            log("validate", "Disabling the expired session for user = " + webAppsContext.getUserName() + " && xsid empty = " + isNullOrEmpty(icxSessionValue));
            // icxSessionValue here is the current token or cookie read above, so the expired
            // session of the other user is the one disabled.
            disconnect(icxSessionValue);
          } catch (SQLException e) {
            log("validate", e.getMessage());
          }
          //invalidate FND session as well
          invalidateSession();
        }
      }
    }
    
    //see if we need to create a new session
    if (bNewSessionNecessary) {      
      //try creating a brand new session
      log("validate", "Trying to create a brand new session for user="+userName);
      // These branches mirror the reset paths above, but call connect(userName), which creates a
      // fresh session with its own language instead of reusing the old session id.
      if (customAuthProgram==null) {
        log("validate", "Profile option value is null");
        if(Utils.isSSOMode()) {
          //try to authenticate against SSO
          if(authorizationHeader!=null) {
            icxSessionValue = validateSsoLogin(authorizationHeader);
          } else if (encodedCred!=null) { 
            icxSessionValue = validateSsoLogin(encodedCred);
          }          
          if(icxSessionValue==null) {          
            //resusbmit fnd authentication
            validateLogin(userName, passwd);
            icxSessionValue = connect(userName);
          }
        } else {
          //resusbmit fnd authentication
          validateLogin(userName, passwd);
          icxSessionValue = connect(userName);
        }
        log("validate", "Created a brand new session, xsid empty = " + isNullOrEmpty(icxSessionValue));
      } else {
        log("validate", "Profile option value is not null");
        try {
          // Reads the same header as tokenHeader, so the custom class sees the same token on both
          // the reset and new-session paths.
          String tokenValue = httpServletRequest.getHeader("X-Com-ApplaudSolutions-Token");
          CustomAuth customAuth = (CustomAuth) Class.forName(customAuthProgram).newInstance();
          boolean bRet = customAuth.validate(userName, passwd, tokenValue);
          if (!bRet) {
            throw new AppsSessionException(ERROR_CODE.CUSTOM_VALIDATION);
          } else {
            boolean suppressStandardAuth = customAuth.supressStandardAuth();
            // With standard authentication suppressed, a session is created for the user after
            // only the custom check.
            if (suppressStandardAuth) {
              //continue towards the createSession method
              icxSessionValue = connect(userName);
            } else {
              //validate against SSO and afterwards resubmit to FND and the create a brand new session
              if(Utils.isSSOMode()) {
                //try to authenticate against SSO
                if(authorizationHeader!=null) {
                  icxSessionValue= validateSsoLogin(authorizationHeader);
                } else if (encodedCred!=null) { 
                  icxSessionValue = validateSsoLogin(encodedCred);
                }               
                if(icxSessionValue==null) {                  
                  //resusbmit fnd authentication
                  validateLogin(userName, passwd);
                  icxSessionValue = connect(userName);
                }
              } else {
                  //resusbmit fnd authentication
                  validateLogin(userName, passwd);
                  icxSessionValue = connect(userName);
              }
              log("validate", "Created a brand new session, xsid empty = " + isNullOrEmpty(icxSessionValue));
            }
          } 
        } catch (ClassNotFoundException e) {
            log("validate", e.getMessage());
            throw new AppsSessionException(ERROR_CODE.CUSTOM_VALIDATION);
        } catch (InstantiationException e) {
            log("validate", e.getMessage());
            throw new AppsSessionException(ERROR_CODE.CUSTOM_VALIDATION);
        } catch (IllegalAccessException e) {
            log("validate", e.getMessage());
            throw new AppsSessionException(ERROR_CODE.CUSTOM_VALIDATION);
        }
      }
    }   
    
    // A null value here comes from a failed connect, a reset that returned no XSID, or a failed
    // SSO fallback; each is reported as RESETING_EXPIRE_SESSION, even on the new-session path.
    if (icxSessionValue == null) {
      log("validate", "Couldn't create icx session");
      throw new AppsSessionException(ERROR_CODE.RESETING_EXPIRE_SESSION);
    }
    
    // The cookie is added before the responsibility call, so it is already on the response if that
    // call then throws.
    addIcxSessionCookie(icxSessionValue);    
        
    //at this point the icx session has been resolved to a brand new one or an old one
    //if the following call fails then an exception is thrown instead of a success
    try {      
      //call the pkg and set the user responsibility info
      String plsql = "begin xxas_login_pkg.set_user_resp_info(:1, :2, :3, :4); end; ";
      // Reuses the connection obtained at the start of validate.
      stmtCallAfterLogin = (OracleCallableStatement) con.prepareCall(plsql);
      stmtCallAfterLogin.setString(1,userName);
      stmtCallAfterLogin.setString(2,icxSessionValue);
      stmtCallAfterLogin.registerOutParameter(3, java.sql.Types.INTEGER);
      stmtCallAfterLogin.registerOutParameter(4, java.sql.Types.VARCHAR);
      stmtCallAfterLogin.execute();
      // A return code of 0 means success, and any other value raises CUSTOM_VALIDATION after
      // logging the message. By JDBC rules, getInt returns 0 for an SQL NULL, so a NULL code also
      // counts as success.
      Integer retCode = stmtCallAfterLogin.getInt(3);
      String retMsg = stmtCallAfterLogin.getString(4);                  
      if(retCode!=0) {
        log("validate", retMsg);
        throw new AppsSessionException(ERROR_CODE.CUSTOM_VALIDATION);
      } else {
        logEnd("validate", "Success in setting up the user Responsibilities, response, returning ");
        return;
      }        
    } catch (SQLException e) {
        log("validate", e.getMessage());
        throw new AppsSessionException(ERROR_CODE.CREATE_JDBC_CONNECTION);
    } finally {
      try {
        if (stmtCallAfterLogin != null) {
          stmtCallAfterLogin.close();
        }
      } catch (SQLException e) {
        log("validate", e.getMessage());
        throw new AppsSessionException(ERROR_CODE.CREATE_JDBC_CONNECTION);
      }
    }    
  }

  /**
   * 
   * @return the session status, or null if the session could not be validated but the context is valid
   * @throws AppsSessionException
   * @throws IOException 
   */
  private String validateContext() throws AppsSessionException, IOException {
    // Returns VALID or INVALID when the context accepts the token or cookie, null when that check
    // fails but checkContext still reports VALID, and otherwise the checkContext status.
    logStart("validateContext");

    boolean validateSession = false;

    String icxSessionValue = getTokenOrCookie();

    // The "-1" value is handled like a missing session, so a guest session is created and
    // validateSession stays false, leading to checkContext below.
    if (icxSessionValue != null && !icxSessionValue.equals("-1")) {
      validateSession = webAppsContext.validateSession(icxSessionValue);
      log("validateContext", "Validate Session Result = " + validateSession);
    } else {
      createGuestSession();
    }

    if (validateSession) {
      // A session whose user id is -1 validates technically but is reported as INVALID.
      if (webAppsContext.getUserId() == -1) {
        logEnd("validateContext", Const.INVALID + " - invalid userID -1 ");
        return Const.INVALID;
      } else {
        logEnd("validateContext", Const.VALID);
        return Const.VALID;
      }
    }

    // session got Expired (or the user logged out)
    String sessionStatus = WebRequestUtil.checkContext(httpServletRequest, httpServletResponse, webAppsContext);
    log("validateContext", "Context Status = " + sessionStatus);

    // Returning null lets validate fall through its status checks without matching VALID or
    // EXPIRED, so a new session is created.
    if (Const.VALID.equalsIgnoreCase(sessionStatus)) {
      log("validateContext", "ValidateSession failed but checkContext returned " + sessionStatus);
      return null;
    } else {
      log("validateContext", "Const.INVALID:" + Const.INVALID);
      // Invalid statuses get a guest session so later work has a context to operate on; expired
      // statuses keep their session so validate can reset or disable it.
      if (Const.INVALID_PUBLIC.equalsIgnoreCase(sessionStatus) || Const.INVALID.equalsIgnoreCase(sessionStatus)) {
        createGuestSession();
      }

      logEnd("validateContext", sessionStatus);
      return sessionStatus;
    }
  }

  /**
   * Any status other than VALID, whether expired, locked or wrong password, throws
   * EXPIRED_OR_INVALID_USERNAME_PASSWORD after logging the context's error stack.
   */
  private void validateLogin(String userName, String pswd) throws AppsSessionException {
    logStart("validateLogin");

    UserPwd userPwd = new UserPwd(userName, pswd);
    SessionManager.AuthStatusCode validLogin = webAppsContext.getSessionManager().validateLogin(userPwd);

    if (!SessionManager.AuthStatusCode.VALID.equals(validLogin)) {
      log("validateLogin", webAppsContext.getErrorStack().getAllMessages());
      throw new AppsSessionException(ERROR_CODE.EXPIRED_OR_INVALID_USERNAME_PASSWORD);
    }

    logEnd("validateLogin");

    return;
  }  
 
  /**
   * 
   * @param authorizationHeader
   * @return - icx session cookie value / null if didn't manage to authenticate against SSO
   * @throws AppsSessionException
   */
  private String validateSsoLogin(String authorizationHeader) throws AppsSessionException {    
    // Reads the SSO URL from profile XXAS_SSO_LOGIN_URL, sends the given Authorization value to
    // its XxasSsoLogin service, and returns the value of the first Set-Cookie header whose name
    // equals this instance's ICX cookie name. It returns null when the profile is unset, the
    // status is not 200, or no such cookie arrives; I/O failures throw CONNECTING_TO_SSO_SERVER.
    logStart("validateSsoLogin");

    String ssoLoginUrl=null;
    String icxSessionCookie=null;

    String profileOptionName = "XXAS_SSO_LOGIN_URL";
    String sqlGetProfile = "begin fnd_profile.get(:1, :2); end; ";

    OracleCallableStatement stmt = null;
    Connection con = null;

    //get the profile option

    try {
      con = webAppsContext.getJDBCConnection();
      con.setAutoCommit(false);
      stmt = (OracleCallableStatement) con.prepareCall(sqlGetProfile);
      stmt.setString(1, profileOptionName);
      stmt.registerOutParameter(2, java.sql.Types.VARCHAR);
      stmt.execute();
      ssoLoginUrl = stmt.getString(2);
    } catch (SQLException e) {
      log("validateSsoLogin", e.getMessage());
      throw new AppsSessionException(ERROR_CODE.CREATE_JDBC_CONNECTION);
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException e) {
        log("validateSsoLogin", e.getMessage());
        throw new AppsSessionException(ERROR_CODE.CREATE_JDBC_CONNECTION);
      }
    }

    log("validateSsoLogin", "ssoLoginUrl = " + ssoLoginUrl);  
    // The URL text is built before the null check, but it is only opened when ssoLoginUrl is
    // non-null.
    String httpsURL = ssoLoginUrl+"/webservices/XxasSsoLogin?icxSessionCookieName="+icxSessionCookieName;
    log("validateSsoLogin", "icxSessionCookieName = " +icxSessionCookieName );  
    log("validateSsoLogin", "httpsURL = " + httpsURL);   
        
    if(ssoLoginUrl!=null){

      try {
        URL myurl = new URL(httpsURL);
        HttpURLConnection httpCon = (HttpURLConnection) myurl.openConnection();
        httpCon.setRequestProperty("Authorization", authorizationHeader);
        // getResponseCode sends the request; HttpURLConnection defaults to GET when no method is
        // set.
        if (httpCon.getResponseCode() != HttpURLConnection.HTTP_OK) {
          // the SSO server refused the credentials: no session from it
          logEnd("validateSsoLogin", "SSO server status = " + httpCon.getResponseCode());
          return null;
        }

        StringBuffer sb = new StringBuffer();
        String line = null;

        // The body is read to the end and is used only for the log line below.
        BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
        while ((line = br.readLine()) != null) {
          sb.append( line + "\n" );
        }
        br.close();
 
        String body =sb.toString();
        log("validateSsoLogin", "Body = " + body);

        String key=null;
        
        // look for the icx session cookie among the Set-Cookie headers
        for (int i=1; (key = httpCon.getHeaderFieldKey(i))!=null; i++) { 
          if(   
                 key.equals("Set-Cookie"))    {   
                   String val = httpCon.getHeaderField(i);    
                   // Keeps the name=value part before any attributes: "NAME=abc; Path=/" becomes
                   // "NAME=abc", which splits into key "NAME" and value "abc".
                   int end = val.indexOf(";");

                   val = end < 0 ? val : val.substring(0, end);    
                   end=val.indexOf("=");                   
                   key=val.substring(0,end);
                   val=val.substring(end+1,val.length());
                   // Name matching is case-sensitive and the first matching cookie wins.
                   if(key.equals(icxSessionCookieName)) {
                     icxSessionCookie=val;
                     logEnd("validateSsoLogin", "ICX Session Cookie empty = " + isNullOrEmpty(icxSessionCookie));
                     return icxSessionCookie;
                   }
          }    
        }
        
      } catch (IOException e) {
        log("validateSsoLogin", e.getMessage());
        throw new AppsSessionException(ERROR_CODE.CONNECTING_TO_SSO_SERVER);
      }
    }//end of calling the SSO server  

    logEnd("validateSsoLogin");  
    return icxSessionCookie;
  }
  
  /**
   * The auth-token header takes precedence over the cookie, and everything up to and including its
   * first "=" is dropped: "NAME=abc" gives "abc", and "abc" also gives "abc" because indexOf
   * returns -1.
   */
  private String getTokenOrCookie() throws IOException {
    logStart("getTokenOrCookie");

    String icxSessionValue = null;

    icxSessionValue = httpServletRequest.getHeader("X-Com-ApplaudSolutions-AuthToken");
    if (icxSessionValue != null) {
      icxSessionValue = icxSessionValue.substring(icxSessionValue.indexOf("=") + 1);
    }
    log("getTokenOrCookie", "icxSessionValue Token empty = " + isNullOrEmpty(icxSessionValue));

    // The session cookie is read only when the header is absent, so an empty header value still
    // blocks the cookie fallback.
    if (icxSessionValue == null) {
      icxSessionValue = WebRequestUtil.getSessionCookie(httpServletRequest, httpServletResponse, webAppsContext);
      log("getTokenOrCookie", "icxSessionValue Cookie empty = " + isNullOrEmpty(icxSessionValue));
    }

    logEnd("getTokenOrCookie", "empty = " + isNullOrEmpty(icxSessionValue));

    return icxSessionValue;
  }

  /**
   * Reads only the session cookie through WebRequestUtil and ignores the auth-token header.
   */
  private String getSessionCookie() throws IOException {
    logStart("getSessionCookie");

    String sessionCookie = WebRequestUtil.getSessionCookie(httpServletRequest, httpServletResponse, webAppsContext);

    logEnd("getSessionCookie", "empty = " + isNullOrEmpty(sessionCookie));

    return sessionCookie;
  }

  /**
   * Creates a guest session through WebRequestUtil and returns its id; a null id or an IOException
   * becomes CREATE_GUEST_SESSION. Log entries use the label setGuestSession.
   */
  public String createGuestSession() throws AppsSessionException {
    logStart("setGuestSession");

    String icxSessionValue = null;

    try {
      icxSessionValue = WebRequestUtil.setGuestSession(httpServletRequest, httpServletResponse, webAppsContext);
      if(icxSessionValue==null) {
        throw new AppsSessionException(ERROR_CODE.CREATE_GUEST_SESSION);
      }
    } catch (IOException e) {
      log("setGuestSession", e.getMessage());
      throw new AppsSessionException(ERROR_CODE.CREATE_GUEST_SESSION);
    } 

    logEnd("setGuestSession", "Guest Session empty = " + isNullOrEmpty(icxSessionValue));

    return icxSessionValue;
  }

  /**
   * Creates a session for userName with the language chosen by getSessionLangcode and the creator
   * authority marked as local. It returns null when creation fails or when the new cookie value is
   * empty or "-1", so the caller treats all of these as failure.
   */
  private String connect(String userName) {
    logStart("connect");
    String cookieValue;

    String langCode = getSessionLangcode(userName);

    Hashtable hashTable = new Hashtable();
    hashTable.put(Const.CREATOR_AUTHORITY, Const.LOCAL_AUTHORITY);

    boolean createSession = webAppsContext.createSession(userName, langCode, hashTable);
    if (!createSession) {
        logEnd("connect", webAppsContext.getErrorStack().getAllMessages());
        return null;
    }
    cookieValue = webAppsContext.getSessionCookieValue();

    if ((cookieValue == null) || (cookieValue.trim().equals("")) || ("-1".equals(cookieValue))) {
      logEnd("connect", "NULL session cookie value");
      return null;
    }

    logEnd("connect", "session cookie value empty = " + isNullOrEmpty(cookieValue));

    return cookieValue;
  }

  /**
   * Sets the ICX cookie on path "/" for the whole host, uses a domain only when WebRequestUtil
   * supplies one other than "NONE", and exposes the id as request attribute ICX_SESSION_ID for
   * later processing of the same request. Log entries use the label createIcxSessionCookie.
   */
  private void addIcxSessionCookie(String icxSessionValue) {
    logStart("createIcxSessionCookie");

    Cookie iCXCookie = new Cookie(icxSessionCookieName, icxSessionValue);
    String domain = WebRequestUtil.getSessionCookieDomain(httpServletRequest, webAppsContext);

    if (domain != null && !"NONE".equals(domain)) {
        iCXCookie.setDomain(domain);
    }

    iCXCookie.setPath("/");
    httpServletResponse.addCookie(iCXCookie);

    URLTools.setRequestAttribute(httpServletRequest, "ICX_SESSION_ID", icxSessionValue);

    logEnd("createIcxSessionCookie");
  }

  /**
   * Both an IOException and a null context become CREATE_WEB_APPS_CONTEXT, so callers never
   * receive a null context.
   */
  private WebAppsContext createWebAppsContext() throws AppsSessionException {

    WebAppsContext webAppsContext = null;

    try {
      webAppsContext = WebRequestUtil.createWebAppsContext(httpServletRequest, httpServletResponse);      
    } catch (IOException e) {
      throw new AppsSessionException(ERROR_CODE.CREATE_WEB_APPS_CONTEXT);
    }
    
    if(webAppsContext==null) {
        throw new AppsSessionException(ERROR_CODE.CREATE_WEB_APPS_CONTEXT);      
    }

    return webAppsContext;
  }

  /**
   * Exceptions from invalidate, such as an already invalidated session, are swallowed so that
   * switching users always continues.
   */
  private void invalidateSession() {
    logStart("invalidateSession");

    HttpSession httpSession = httpServletRequest.getSession();

    if (httpSession != null)    
      try {
        httpSession.invalidate();
      } catch (Exception e) {
      }

    logEnd("invalidateSession");
  }

  /**
   * Disables the given ICX session through the context and returns whether that succeeded; on
   * failure the context's error stack is logged and false is returned, without throwing.
   */
  public boolean disconnect(String icxSessionValue) throws SQLException {
    logStart("disconnect");
    boolean isDisconnectSuccess = webAppsContext.disableUserSession(icxSessionValue);
    if (!isDisconnectSuccess) {
        log("disconnect", webAppsContext.getErrorStack().getAllMessages());
    }
    logEnd("disconnect");
    return isDisconnectSuccess;
  }
 
  /**
   * Reset the existing session and create a new XSID
   */
  private String resetICXSession(int sessionId) throws SQLException {
    // The autonomous transaction commits the update independently of the caller's non-autocommit
    // connection. It issues a new XSID, restarts the connect times and sets counter to 1 for the
    // row. Any database error is rolled back inside the block, leaving the out value null so the
    // method returns null.
    logStart("resetICXSession");
    String userCookieValue = null;
    Connection con = null;
    OracleCallableStatement stmt = null;
    con = webAppsContext.getJDBCConnection();
    stmt = (OracleCallableStatement) con.prepareCall(
            "declare "
          + "PRAGMA AUTONOMOUS_TRANSACTION;"
          + "l_XSID varchar2(32);"
          + "begin "
          + "l_XSID := fnd_session_management.NewXSID;"
          + "UPDATE icx_sessions"
          + " SET first_connect = SYSDATE,"
          + " last_connect = SYSDATE,"
          + " counter = 1,"
          + " xsid = l_XSID"
          + " WHERE session_id = :1;"
          + " :2 := l_XSID;"
          + "commit;"
          + "exception when others then rollback;"
          + "end;");
    stmt.setInt(1, sessionId);
    stmt.registerOutParameter(2, java.sql.Types.VARCHAR);
    stmt.execute();
    userCookieValue = stmt.getString(2);
    // Only a new XSID is pushed into the context environment and revalidated, so the context then
    // reflects the reset session.
    if (userCookieValue != null) {
        webAppsContext.getEnvStore().setEnv("ICX_SESSION_COOKIE_VALUE", userCookieValue);
        webAppsContext.validateSession();
    }
    if (stmt != null) {
        stmt.close();
    }
    logEnd("resetICXSession", "empty = " + isNullOrEmpty(userCookieValue));
    return userCookieValue;
  }

  private String getSessionLangcode(String userName) {
    logStart("getSessionLangcode");
    // The choice order is the pLang parameter, then the language parameter, then Accept-Language,
    // then the user's ICX_LANGUAGE profile, then the base installed language; each candidate is
    // used only if it is installed.
    String icxLang = httpServletRequest.getParameter("pLang");
    if (isNullOrEmpty(icxLang)) {
      icxLang = httpServletRequest.getParameter("language");
    }
    
    log("getSessionLangcode", "Lang = " + icxLang);

    if (!isNullOrEmpty(icxLang)) {
        // Maps an HTTP language tag to an Oracle code, and the uppercased result must be installed
        // to be used.
        icxLang = Authenticator.lmap.getOracleLangFromHttp(icxLang.trim());
        log("getSessionLangcode", "Converted oracle lang = " + icxLang);
        if (!isNullOrEmpty(icxLang) && SessionMgr.isInstalledLanguage(icxLang.toUpperCase())) {
          logEnd("getSessionLangcode", "Lang = " + icxLang.toUpperCase() + " is installed");
          return icxLang.toUpperCase();
        }
    }

    // the user id is needed for the ICX_LANGUAGE profile
    String userId = Integer.toString(webAppsContext.getUserIdFromName(userName));
    log("getSessionLangcode", "Username = " + userName + " userid = "+userId);

    // Some languages might not be installed so try to get the browser language
    // first:
    log("getSessionLangcode", "Trying to get browser's Language");
    String acceptLang = httpServletRequest.getHeader("Accept-Language");
    log("getSessionLangcode","Browser Language = " +acceptLang);
    // Reduces the Accept-Language list to one preferred code, which is returned only if it is
    // installed.
    acceptLang = Utils.getPreferedLang(acceptLang, webAppsContext);

    if ((!isNullOrEmpty(acceptLang)) && SessionMgr.isInstalledLanguage(acceptLang)) {
        logEnd("getSessionLangcode", "Browser language = " + acceptLang +" installed and returning it");
        return acceptLang;
    }
    
    // An empty profile skips straight to the base installed language.
    String icxLanguage = getUserProfile(userId, "ICX_LANGUAGE");
    if (isNullOrEmpty(icxLanguage)) {
      logEnd("getSessionLangcode", "Profile ICX_LANGUAGE = " + icxLanguage);
      return getBaseInstalledLangCode();
    }

    String icxLangCode = webAppsContext.getLangCode(icxLanguage);
    log("getSessionLangcode", "ICX_LANGUAGE langCode = " + icxLangCode);

    if (!isNullOrEmpty(icxLangCode)) {
        if (SessionMgr.isInstalledLanguage(icxLangCode)) {
          logEnd("getSessionLangcode", "IcxLang = " + icxLangCode);
          return icxLangCode;
        }
    }

    String baseLang = getBaseInstalledLangCode();
    logEnd("getSessionLangcode", "Returning base language = " + baseLang);
    return baseLang;
  }

  /**
   * Tries the user-level value first and falls back to the site value when the user value is null
   * or an empty string.
   */
  private String getUserProfile(String userId, String profileName) {
    logStart("getUserProfile");

    String profileValue = null;

    ProfileStore profileStore = webAppsContext.getProfileStore();

    profileValue = profileStore.getSpecificProfile(profileName, userId, null, null);

    if (profileValue == null || "".equals(profileValue)) {
      profileValue = profileStore.getProfile(profileName);
      log("getUserProfile", "Site profile = " + profileValue);
    } else {
      log("getUserProfile", profileName + " = " + profileValue + " [" + userId + "]");
    }

    logEnd("getUserProfile", profileValue);
    return profileValue;
  }

  /**
   * @return - the installed base language, or the first installed language if none is flagged as base
   */
  private String getBaseInstalledLangCode() {
    // Returns the first language flagged "B", otherwise the first language in the list, and caches
    // either result in baseInstalledLang. For example, if the first entry is unflagged and the
    // second is flagged "B", the second is returned. An empty list throws RuntimeException.
    logStart("getBaseInstalledLangCode");

    String returnLang = null;

    if (baseInstalledLang != null) {
        logEnd("getBaseInstalledLangCode", baseInstalledLang);
        return baseInstalledLang;
    }

    ListIterator iter = SessionMgr.getInstalledLanguages().listIterator();
    while (iter.hasNext()) {
      LangInfo linfo = (LangInfo) iter.next();
      if ("B".equals(linfo.getInstalledFlag())) {
        baseInstalledLang = linfo.getLangCode();
        logEnd("getBaseInstalledLangCode", baseInstalledLang);
        return baseInstalledLang;
      } 
      if(returnLang==null) {
        returnLang = linfo.getLangCode();
      }
    }

    if(returnLang!=null) {
        baseInstalledLang = returnLang;
        logEnd("getBaseInstalledLangCode", baseInstalledLang);
        return baseInstalledLang;        
    }
    
    throw new RuntimeException("No installed language found");
  }

  
  /***************************** VALIDATE CONTEXT - END *****************************/
  
  /**
   * 1. ensure there is a valid Guest Session
   * 2. validate in case of the session is/not Expired i.e. validateExpiredSession
   * @throws AppsSessionException
   */
  public void validateExpiredSession() throws AppsSessionException {
    // Unlike validate, this does no credential checking unless the session is VALID and an
    // Authorization header is present. An expired named session is rejected, a null or empty
    // status becomes CREATE_ICX_SESSION, and IOExceptions are reported as
    // EXPIRED_OR_INVALID_USERNAME_PASSWORD.
    logStart("validateExpiredSession");
    try {
      String authorizationHeader = httpServletRequest.getHeader("Authorization");
      log("validateExpiredSession", "before calling validateWebAppsContext");
      String sessionStatus = validateWebAppsContext();
      log("validateExpiredSession", "after calling validateWebAppsContext");
      String sessionUserName = webAppsContext.getUserName();
      log("validateExpiredSession", "sessionStatus: "+sessionStatus);
      log("validateExpiredSession", "sessionUserName: "+sessionUserName);
      if (Const.EXPIRED_PUBLIC.equalsIgnoreCase(sessionStatus) || Const.EXPIRED.equalsIgnoreCase(sessionStatus)) {
        if (!Guest.getInstance().isGuest(sessionUserName)) {
          log("validateExpiredSession", "sessionStatus is Expired");
          throw new AppsSessionException(ERROR_CODE.EXPIRED_OR_INVALID_USERNAME_PASSWORD);
        }
      }
      
      if (isNullOrEmpty(sessionStatus)) {
        log("validateExpiredSession", "sessionStatus is null");
        throw new AppsSessionException(ERROR_CODE.CREATE_ICX_SESSION);
      }
      
      // validate reads pEncodedCred and basicHeader as well, but here it is called only when the
      // request has an Authorization header.
      if (sessionStatus.equalsIgnoreCase("VALID") && authorizationHeader != null)
      {
        validate();
      }
    } catch (IOException e) {
      log("validateExpiredSession", e.getMessage());
      throw new AppsSessionException(ERROR_CODE.EXPIRED_OR_INVALID_USERNAME_PASSWORD);
    }
    logEnd("validateExpiredSession");
  }
  
  /**
   * Differs from validateContext by validating the newly created guest session id when no token or
   * cookie exists, and by calling checkSession on the id rather than WebRequestUtil.checkContext.
   * The return values have the same meaning: VALID, INVALID, null, or the checkSession status.
   */
  private String validateWebAppsContext() throws AppsSessionException, IOException {
    logStart("validateWebAppsContext");

    boolean validateSession;

    String icxSessionValue = getTokenOrCookie();

    if (icxSessionValue == null || icxSessionValue.equals("-1")) {
      icxSessionValue=createGuestSession();
    }
    validateSession = webAppsContext.validateSession(icxSessionValue);
    if (validateSession) {
      if (webAppsContext.getUserId() == -1) {
        logEnd("validateWebAppsContext", Const.INVALID + " - invalid userID -1 ");
        return Const.INVALID;
      } else {
        logEnd("validateWebAppsContext", Const.VALID);
        return Const.VALID;
      }
    }

    // session got Expired (or the user logged out)
    String sessionStatus = webAppsContext.checkSession(icxSessionValue);
    log("validateWebAppsContext", "Context Status = " + sessionStatus);

    if (Const.VALID.equalsIgnoreCase(sessionStatus)) {
      log("validateWebAppsContext", "ValidateSession failed but checkContext returned " + sessionStatus);
      return null;
    } else {
      if (Const.INVALID_PUBLIC.equalsIgnoreCase(sessionStatus) || Const.INVALID.equalsIgnoreCase(sessionStatus)) {
        log("validateWebAppsContext", "Invaid context");
        icxSessionValue=createGuestSession();
      }
      logEnd("validateWebAppsContext", sessionStatus);
      return sessionStatus;
    }
  }

  
  /***************************** UTILITY FUNCTIONS - START *****************************/
  
  public static boolean isNullOrEmpty(String str) {
    // Whitespace-only strings count as empty, so "  " returns true.
    return str == null || "".equals(str.trim());
  }

  /**
   * All log helpers write at STATEMENT level with the module name "<class>.<method>".
   */
  private void logStart(String method) {
    appsLog.write(className + "." + method, "Start...", AppsLog.STATEMENT);
  }

  private void logEnd(String method) {
    appsLog.write(className + "." + method, "End", AppsLog.STATEMENT);
  }

  private void logEnd(String method, String message) {
    appsLog.write(className + "." + method, "End   result = " + message, AppsLog.STATEMENT);
  }

  private void log(String method, String message) {
    appsLog.write(className + "." + method, message, AppsLog.STATEMENT);
  }
  
  /***************************** UTILITY FUNCTIONS - END *****************************/    

  public class AppsSessionException extends Exception {

    private ERROR_CODE errorCode;

    /**
     * No message is passed to Exception, so getMessage returns null and the failure is identified
     * only by errorCode.
     */
    public AppsSessionException(ERROR_CODE errorCode) {
      this.errorCode = errorCode;

    }

    public ERROR_CODE getErrorCode() {
      return errorCode;
    }
  }

}
