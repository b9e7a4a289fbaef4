/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): the context of an
 * EBS session: its user and language, its log, environment and profiles, and a connection of
 * the EBS database stand-in that carries the session's user.
 */
package oracle.apps.fnd.common;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import oracle.apps.fnd.security.SessionManager;
import xxas.stubs.EbsConnection;
import xxas.stubs.EbsDatabase;
import xxas.stubs.EbsDriver;

public class AppsContext {

  protected final EbsDatabase db = EbsDatabase.get();
  private final AppsLog log = new AppsLog();
  private final EnvironmentStore envStore = new EnvironmentStore();
  private final ErrorStack errorStack = new ErrorStack();
  private final ProfileStore profileStore = new ProfileStore();
  private Connection connection;
  /** The ICX session row this context stands on, and its user's row. */
  protected Map<String, String> session;
  protected Map<String, String> user;

  public AppsLog getAppsLog() {
    return log;
  }

  public AppsLog getLog() {
    return log;
  }

  public Connection getJDBCConnection() {
    try {
      if (connection == null || connection.isClosed()) {
        connection = new EbsDriver().connect(EbsDriver.url(), null);
      }
      EbsConnection.of(connection).setUserName(getUserName());
      return connection;
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  public void releaseJDBCConnection() {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (SQLException e) {
      errorStack.addMessage(e.getMessage());
    }
    connection = null;
  }

  public EnvironmentStore getEnvStore() {
    return envStore;
  }

  public EnvironmentStore getAppsEnvironmentStore() {
    return envStore;
  }

  public ErrorStack getErrorStack() {
    return errorStack;
  }

  public ProfileStore getProfileStore() {
    return profileStore;
  }

  public SessionManager getSessionManager() {
    return new SessionManager(this);
  }

  /** Puts this context on the session (and its user), whatever the session's state. */
  protected void setSession(Map<String, String> session) {
    this.session = session;
    this.user = session == null ? null : db.find("fnd_user", "user_id", session.get("user_id"));
    if (session != null) {
      envStore.setEnv("ICX_SESSION_COOKIE_VALUE", session.get("xsid"));
    }
  }

  public int getUserId() {
    return user == null ? -1 : Integer.parseInt(user.get("user_id"));
  }

  public String getUserName() {
    return user == null ? null : user.get("user_name");
  }

  public int getUserIdFromName(String userName) {
    Map<String, String> row = db.find("fnd_user", "user_name", userName);
    return row == null ? -1 : Integer.parseInt(row.get("user_id"));
  }

  public int getSessionIdAsInt() {
    return session == null ? -1 : Integer.parseInt(session.get("session_id"));
  }

  /** The language code of an NLS language name (AMERICAN: US), or null. */
  public String getLangCode(String nlsLanguage) {
    Map<String, String> row = db.find("fnd_languages", "nls_language", nlsLanguage);
    return row == null ? null : row.get("language_code");
  }

  /** The session's language code. */
  public String getCurrLangCode() {
    return session == null ? null : session.get("language_code");
  }
}
