/*
 * Stand-in for the Oracle E-Business Suite database (not the real product): an in-process
 * database whose tables are seeded from ebs-data.txt and whose PL/SQL calls are answered by
 * EbsProcedures. One instance a JVM, so every request and every class sees the same state.
 */
package xxas.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EbsDatabase {

  private static EbsDatabase instance;

  private final Properties settings = new Properties();
  private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
  private final SecureRandom random = new SecureRandom();

  public static synchronized EbsDatabase get() {
    if (instance == null) {
      instance = new EbsDatabase();
    }
    return instance;
  }

  private EbsDatabase() {
    try (InputStream in = EbsDatabase.class.getResourceAsStream("ebs.properties")) {
      settings.load(in);
      load(EbsDatabase.class.getResourceAsStream("ebs-data.txt"));
    } catch (IOException e) {
      throw new IllegalStateException("EBS database stand-in: cannot read its seed data", e);
    }
  }

  /** A setting of the stand-in: a system property of that name, else its default in ebs.properties. */
  public String setting(String name) {
    return System.getProperty(name, settings.getProperty(name));
  }

  /**
   * Reads the seed data: "table NAME: col|col|..." starts a table, each following line is a row,
   * cells split by "|"; "#" starts a comment line. A cell's ${setting} is replaced by that setting.
   */
  private void load(InputStream in) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    String[] columns = null;
    List<Map<String, String>> rows = null;
    String line;
    while ((line = reader.readLine()) != null) {
      if (line.trim().isEmpty() || line.startsWith("#")) {
        continue;
      }
      if (line.startsWith("table ")) {
        String name = line.substring(6, line.indexOf(':')).trim();
        columns = line.substring(line.indexOf(':') + 1).trim().split("\\|");
        rows = new ArrayList<Map<String, String>>();
        tables.put(name, rows);
        continue;
      }
      String[] cells = line.split("\\|", -1);
      Map<String, String> row = new LinkedHashMap<String, String>();
      for (int i = 0; i < columns.length; i++) {
        row.put(columns[i], i < cells.length && !cells[i].isEmpty() ? resolve(cells[i]) : null);
      }
      if (row.containsKey("last_connect") && row.get("last_connect") == null) {
        // a session seeded without a last use was used just now
        row.put("last_connect", Long.toString(System.currentTimeMillis()));
      }
      rows.add(row);
    }
  }

  private String resolve(String cell) {
    int start;
    while ((start = cell.indexOf("${")) >= 0) {
      int end = cell.indexOf('}', start);
      cell = cell.substring(0, start) + setting(cell.substring(start + 2, end)) + cell.substring(end + 1);
    }
    return cell;
  }

  public synchronized List<Map<String, String>> table(String name) {
    List<Map<String, String>> rows = tables.get(name);
    if (rows == null) {
      throw new IllegalArgumentException("EBS database stand-in: no table " + name);
    }
    return rows;
  }

  /** The first row of the table whose column holds the value (case-insensitive), or null. */
  public synchronized Map<String, String> find(String table, String column, String value) {
    for (Map<String, String> row : table(table)) {
      if (value != null && value.equalsIgnoreCase(row.get(column))) {
        return row;
      }
    }
    return null;
  }

  public synchronized Map<String, String> insert(String table, Map<String, String> row) {
    table(table).add(row);
    return row;
  }

  /** A new id for the table's column: one more than the largest there. */
  public synchronized String nextId(String table, String column) {
    long max = 0;
    for (Map<String, String> row : table(table)) {
      max = Math.max(max, Long.parseLong(row.get(column)));
    }
    return Long.toString(max + 1);
  }

  /** A new session token, as fnd_session_management.NewXSID makes one. */
  public String newXsid() {
    StringBuilder xsid = new StringBuilder();
    String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    for (int i = 0; i < 26; i++) {
      xsid.append(chars.charAt(random.nextInt(chars.length())));
    }
    return xsid.toString();
  }

  /** The row of the ICX session with this xsid, or null. */
  public synchronized Map<String, String> session(String xsid) {
    return find("icx_sessions", "xsid", xsid);
  }

  /** VALID, EXPIRED (idle past profile ICX_SESSION_TIMEOUT minutes) or INVALID (disabled, or no such session). */
  public synchronized String sessionStatus(Map<String, String> session) {
    if (session == null || "Y".equals(session.get("disabled_flag"))) {
      return "INVALID";
    }
    long idle = System.currentTimeMillis() - Long.parseLong(session.get("last_connect"));
    return idle > Long.parseLong(profile("ICX_SESSION_TIMEOUT")) * 60000L ? "EXPIRED" : "VALID";
  }

  /** Opens an ICX session for the user in the language: a new row with a new xsid. */
  public synchronized Map<String, String> createSession(String userId, String languageCode) {
    Map<String, String> session = new LinkedHashMap<String, String>();
    String now = Long.toString(System.currentTimeMillis());
    session.put("session_id", nextId("icx_sessions", "session_id"));
    session.put("xsid", newXsid());
    session.put("user_id", userId);
    session.put("language_code", languageCode);
    session.put("first_connect", now);
    session.put("last_connect", now);
    session.put("counter", "1");
    session.put("disabled_flag", "N");
    return insert("icx_sessions", session);
  }

  /** fnd_profile.get: the site value of a profile option, or null. */
  public String profile(String name) {
    return profile(name, null);
  }

  /** A profile option's value at the level of this user id (null: the site level), or null. */
  public synchronized String profile(String name, String userId) {
    for (Map<String, String> row : table("fnd_profile_option_values")) {
      if (row.get("profile_option_name").equals(name) && java.util.Objects.equals(row.get("user_id"), userId)) {
        return row.get("value");
      }
    }
    return null;
  }
}
