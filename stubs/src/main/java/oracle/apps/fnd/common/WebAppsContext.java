/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): the context of a web
 * request's ICX session, whose sessions live in the EBS database stand-in. The session cookie
 * is named after the database service (the setting ebs.db.service), as EBS names it.
 */
package oracle.apps.fnd.common;

import java.util.Hashtable;
import java.util.Map;

public class WebAppsContext extends AppsContext {

  public String getSessionCookieName() {
    return db.setting("ebs.db.service");
  }

  public String getSessionCookieValue() {
    return session == null ? null : session.get("xsid");
  }

  /** Puts the context on the session with this xsid; true when it is valid (its last use is now then). */
  public boolean validateSession(String xsid) {
    synchronized (db) {
      Map<String, String> row = db.session(xsid);
      if (row == null || "Y".equals(row.get("disabled_flag"))) {
        return false;
      }
      setSession(row);
      if (!Const.VALID.equals(db.sessionStatus(row))) {
        return false;
      }
      row.put("last_connect", Long.toString(System.currentTimeMillis()));
      row.put("counter", Integer.toString(Integer.parseInt(row.get("counter")) + 1));
      return true;
    }
  }

  /** Validates the session of the environment's ICX_SESSION_COOKIE_VALUE. */
  public boolean validateSession() {
    return validateSession(getEnvStore().getEnv("ICX_SESSION_COOKIE_VALUE"));
  }

  /** VALID, EXPIRED or INVALID. */
  public String checkSession(String xsid) {
    return db.sessionStatus(db.session(xsid));
  }

  public boolean createSession(String userName, String languageCode, Hashtable attributes) {
    int userId = getUserIdFromName(userName);
    if (userId == -1) {
      getErrorStack().addMessage("FND_APPL_LOGIN_FAILED: no user " + userName);
      return false;
    }
    setSession(db.createSession(Integer.toString(userId), languageCode));
    return true;
  }

  public boolean disableUserSession(String xsid) {
    synchronized (db) {
      Map<String, String> row = db.session(xsid);
      if (row == null) {
        getErrorStack().addMessage("FND_SESSION_NOT_FOUND: " + xsid);
        return false;
      }
      row.put("disabled_flag", "Y");
      return true;
    }
  }
}
