/*
 * Stand-in for the Oracle E-Business Suite database (not the real product): the JDBC driver
 * for jdbc:oracle:thin: URLs whose connect descriptor names this machine and the stand-in's
 * service name, checking the APPS user and password. Its connections are EbsConnection proxies.
 */
package xxas.stubs;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EbsDriver implements Driver {

  private static final String PREFIX = "jdbc:oracle:thin:";

  static {
    try {
      DriverManager.registerDriver(new EbsDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** The URL of the stand-in's own database, as its settings name it. */
  public static String url() {
    EbsDatabase db = EbsDatabase.get();
    return PREFIX + db.setting("ebs.db.user") + "/" + db.setting("ebs.db.password") + "@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST="
        + db.setting("ebs.db.host") + ")(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=" + db.setting("ebs.db.service") + ")))";
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    String rest = url.substring(PREFIX.length());
    String user = info == null ? null : info.getProperty("user");
    String password = info == null ? null : info.getProperty("password");
    int at = rest.lastIndexOf('@');
    if (at >= 0) {
      String credentials = rest.substring(0, at);
      rest = rest.substring(at + 1);
      int slash = credentials.indexOf('/');
      if (slash >= 0) {
        user = credentials.substring(0, slash);
        password = credentials.substring(slash + 1);
      }
    }
    EbsDatabase db = EbsDatabase.get();
    String host = part(rest, "HOST=([^)]+)\\)", "^//([^:/]+)");
    String service = part(rest, "SERVICE_NAME=([^)]+)\\)", "^//[^/]+/(.+)$");
    if (host == null || !(host.equalsIgnoreCase(db.setting("ebs.db.host")) || host.equals("127.0.0.1"))) {
      throw new SQLException("IO Error: The Network Adapter could not establish the connection (host " + host + ")", "08006", 17002);
    }
    if (service == null || !service.trim().equalsIgnoreCase(db.setting("ebs.db.service"))) {
      throw new SQLException("ORA-12514: Cannot connect to database. Service " + service + " is not registered with the listener", "08006", 12514);
    }
    if (user == null || !user.equalsIgnoreCase(db.setting("ebs.db.user")) || !db.setting("ebs.db.password").equals(password)) {
      throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
    }
    // No socket is opened and the port in the URL is never read, unlike the thin driver, which
    // connects to the listener at that host and port.
    return EbsConnection.create();
  }

  private static String part(String descriptor, String... patterns) {
    for (String pattern : patterns) {
      Matcher m = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(descriptor);
      if (m.find()) {
        return m.group(1);
      }
    }
    return null;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
