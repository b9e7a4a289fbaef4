/*
 * Stand-in for the Oracle E-Business Suite database (not the real product): the PL/SQL blocks
 * and SQL statements that the project sends, each recognised by its procedure (or table) name
 * and answered from the stand-in's tables, with in, out and return parameters as the callers
 * read them.
 */
package xxas.stubs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EbsProcedures {

  private static final Pattern PROCEDURE = Pattern.compile("([A-Za-z_][\\w$#]*\\.[A-Za-z_][\\w$#]*)\\s*[(;]");

  static void execute(EbsCall call) throws SQLException {
    // Only the first package.procedure name in the block is answered, with parameters taken by
    // index, whereas a real database runs the whole PL/SQL block.
    Matcher m = PROCEDURE.matcher(call.sql);
    if (!m.find()) {
      throw new SQLException("EBS database stand-in: no procedure in " + call.sql);
    }
    EbsDatabase db = EbsDatabase.get();
    synchronized (db) {
      execute(db, m.group(1).toLowerCase(), call);
    }
  }

  /** The SELECTs the project sends: xdo_lobs' file_data by lob_code (and file_name, file types). */
  static ResultSet query(EbsCall call) throws SQLException {
    String sql = call.sql.toLowerCase();
    // Only SELECTs of file_data from xdo_lobs are answered here; a real database would run any
    // valid query.
    if (!sql.matches("(?s)\\s*select\\s+file_data\\s+from\\s+xdo_lobs\\s+where.*")) {
      throw new SQLException("ORA-00942: EBS database stand-in: no query answers " + call.sql);
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    EbsDatabase db = EbsDatabase.get();
    synchronized (db) {
      for (Map<String, String> lob : db.table("xdo_lobs")) {
        // The WHERE clause is not parsed here. lob_code is compared with parameter 1, and
        // file_name with parameter 2 only when the SQL text names it. A file-type list is matched
        // by searching the SQL text for the quoted type. All of these comparisons are exact string
        // checks, not SQL evaluation.
        if (lob.get("lob_code").equals(call.in(1))
            && (!sql.contains("file_name") || lob.get("file_name").equals(call.in(2)))
            && (!sql.contains("xdo_file_type in") || sql.contains("'" + lob.get("xdo_file_type").toLowerCase() + "'"))) {
          try {
            rows.add(new Object[] {new EbsLobs.Blob(EbsForms.fileData(lob.get("file")))});
          } catch (java.io.IOException e) {
            throw new SQLException("ORA-22288: file operation failed: " + e.getMessage());
          }
        }
      }
    }
    return EbsRows.of(rows);
  }

  private static void execute(EbsDatabase db, String procedure, EbsCall call) throws SQLException {
    switch (procedure) {
      case "fnd_profile.get":
        // Only the site-level value is read here, whereas the real fnd_profile.get also checks the
        // user, responsibility and application levels of the session before the site level.
        call.out(2, db.profile(call.in(1)));
        return;
      case "fnd_session_management.newxsid": {
        // AppsSession.resetICXSession: a new xsid for the session, counter 1, connected now
        Map<String, String> session = db.find("icx_sessions", "session_id", call.in(1));
        if (session != null) {
          String now = Long.toString(System.currentTimeMillis());
          session.put("xsid", db.newXsid());
          session.put("counter", "1");
          session.put("first_connect", now);
          session.put("last_connect", now);
        }
        call.out(2, session == null ? null : session.get("xsid"));
        return;
      }
      case "xxas_login_pkg.set_user_resp_info": {
        Map<String, String> user = db.find("fnd_user", "user_name", call.in(1));
        Map<String, String> session = db.session(call.in(2));
        boolean own = user != null && session != null && user.get("user_id").equals(session.get("user_id"));
        if (own) {
          call.getConnection().setUserName(user.get("user_name"));
        }
        call.out(3, own ? 0 : 1);
        call.out(4, own ? null : message("The session does not belong to " + call.in(1) + "."));
        return;
      }
      case "xxas_login_pkg.do_refresh_on_change": {
        Map<String, String> session = db.session(call.in(3));
        Map<String, String> user = session == null ? null : db.find("fnd_user", "user_id", session.get("user_id"));
        boolean named = "VALID".equals(db.sessionStatus(session)) && user != null && !"GUEST".equals(user.get("user_name"));
        call.out(4, named ? 0 : 1);
        call.out(5, named ? userJson(user, session) : null);
        return;
      }
      case "xxas_login_pkg.set_session_nls_info": {
        String language = field(call.in(1), "language");
        Map<String, String> session = db.session(call.in(2));
        if (language == null) {
          call.out(3, 0);
          return;
        }
        Map<String, String> installed = db.find("fnd_languages", "language_code", language);
        if (installed == null || "D".equals(installed.get("installed_flag")) || session == null) {
          call.out(3, 1);
          call.out(4, message("The language " + language + " is not installed."));
          return;
        }
        session.put("language_code", installed.get("language_code"));
        call.out(3, 0);
        return;
      }
      case "xxas_login_pkg.get_login_error_message": {
        Map<String, String> user = db.find("fnd_user", "user_name", call.in(1));
        call.out(3, 1);
        call.out(4, message(user == null ? "The user " + call.in(1) + " does not exist."
            : "The username and password combination is invalid."));
        return;
      }
      case "xxas_login_pkg.create_account": {
        String userName = field(call.in(1), "username");
        String password = field(call.in(1), "password");
        if (userName == null || password == null) {
          call.out(4, 1);
          call.out(5, message("A username and a password are required."));
        } else if (db.find("fnd_user", "user_name", userName) != null) {
          call.out(4, 1);
          call.out(5, message("The username " + userName.toUpperCase() + " is already taken."));
        } else {
          Map<String, String> user = new LinkedHashMap<String, String>();
          user.put("user_id", db.nextId("fnd_user", "user_id"));
          user.put("user_name", userName.toUpperCase());
          user.put("password", password);
          user.put("person_id", null);
          user.put("email", field(call.in(1), "email"));
          user.put("two_factor", "N");
          user.put("redirect", null);
          db.insert("fnd_user", user);
          call.out(2, user.get("user_name"));
          call.out(3, password);
          call.out(4, 0);
        }
        return;
      }
      case "xxas_com_2fa_pkg.get_user_details": {
        Map<String, String> user = db.find("fnd_user", "user_name", call.getConnection().getUserName());
        call.out(2, user == null ? "N" : user.get("two_factor"));
        call.out(3, user == null ? null : user.get("email"));
        call.out(4, user == null ? null : user.get("redirect"));
        return;
      }
      case "xxas_captcha_pkg.verify_captcha": {
        // the stand-in of the captcha service: a token it issued for that host, used once
        Map<String, String> token = db.find("xxas_captcha_tokens", "token", call.in(1));
        boolean valid = token != null && token.get("host").equalsIgnoreCase(hostName(call.in(2)));
        if (valid) {
          db.table("xxas_captcha_tokens").remove(token);
        }
        call.out(3, valid ? 1 : 0);
        call.out(4, message(valid ? "The captcha was verified." : "The captcha could not be verified."));
        return;
      }
      case "xxas_com_srv_mgr_pkg.invoke_xmlclob":
      case "xxas_com_srv_mgr_pkg.invoke_xmlblob": {
        Map<String, String> input = inputVO(call.in(2));
        Map<String, String> service = db.find("xxas_com_services", "srv_name", input.get("srvName"));
        boolean authorized = service != null && ("N".equals(service.get("login_required")) || authorized(db, call, input));
        call.out(3, authorized ? "Y" : "N");
        String xml = authorized ? service.get("xml") : null;
        call.out(1, xml == null ? null : procedure.endsWith("clob") ? new EbsLobs.Clob(xml) : EbsLobs.blob(xml));
        return;
      }
      case "xxas_com_srv_mgr_pkg.get_auth_error":
        call.out(1, EbsLobs.blob("<error><message>The username and password combination is invalid.</message></error>"));
        return;
      case "xxas_com_srv_mgr_pkg.invoke_get_blob": {
        Map<String, String> input = inputVO(call.in(2));
        Map<String, String> file = db.find("xxas_com_files", "file_name", input.get("P.pFileName"));
        boolean authorized = file != null && authorized(db, call, input);
        call.out(3, authorized ? "Y" : "N");
        if (authorized) {
          byte[] content = java.util.Base64.getDecoder().decode(file.get("content"));
          call.out(1, new EbsLobs.Blob(content));
          call.out(4, file.get("mime_type"));
          call.out(5, file.get("file_name"));
          call.out(6, file.get("disposition"));
          call.out(7, content.length);
        }
        return;
      }
      case "xxas_com_srv_mgr_pkg.invoke_set_blob":
      case "xxas_com_srv_mgr_pkg.invoke_set_blob_as_clob": {
        Map<String, String> input = inputVO(call.in(2));
        boolean authorized = input.get("P.pFileName") != null && authorized(db, call, input);
        call.out(4, authorized ? "Y" : "N");
        if (authorized) {
          byte[] content = procedure.endsWith("clob")
              ? java.util.Base64.getDecoder().decode(((EbsLobs.Clob) call.inObject(3)).text().trim())
              : ((EbsLobs.Blob) call.inObject(3)).bytes();
          Map<String, String> file = db.find("xxas_com_files", "file_name", input.get("P.pFileName"));
          if (file == null) {
            file = db.insert("xxas_com_files", new LinkedHashMap<String, String>());
            file.put("file_name", input.get("P.pFileName"));
          }
          String mimeType = input.get("P.pMimeType");
          file.put("mime_type", mimeType == null ? "application/octet-stream" : mimeType);
          file.put("disposition", "attachment");
          file.put("content", java.util.Base64.getEncoder().encodeToString(content));
          call.out(1, new EbsLobs.Clob("<stored fileName=\"" + file.get("file_name") + "\" mimeType=\"" + file.get("mime_type")
              + "\" length=\"" + content.length + "\"/>"));
        }
        return;
      }
      case "xxas_org_export_pkg.notify_java_ver_err": {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("user_name", call.getConnection().getUserName());
        row.put("message", "The Java on this host is older than 1.6: the org chart export cannot run.");
        db.insert("xxas_org_export_notifications", row);
        return;
      }
      case "xxas_gb_reports_pkg.report_run_effective_year":
        call.out(1, row(db, "pay_payroll_actions", "payroll_action_id", call.in(2)).get("effective_year"));
        return;
      case "hr_gb_process_p11d_entries_pkg.fetch_address_xfdf_blob":
      case "hr_gb_process_p11d_entries_pkg.fetch_p11d_rep_data_blob":
      case "hr_gb_process_p11d_entries_pkg.fetch_summary_xfdf_blob":
      case "hr_gb_process_p11d_entries_pkg.fetch_ws5_data_blob":
      case "pay_gb_p11d_substitute.fetch_person_blob": {
        String sheet = procedure.contains("address") ? "ADDRESS" : procedure.contains("rep_data") ? "MAIN"
            : procedure.contains("summary") ? "SUMMARY" : procedure.contains("ws5") ? "WS5" : "SUBSTITUTE";
        List<Object[]> data = sheets(db, call.in(2), sheet);
        call.out(1, EbsLobs.blob(data.isEmpty() ? "" : (String) data.get(0)[0]));
        return;
      }
      case "hr_gb_process_p11d_entries_pkg.fetch_ws1_ref_cursor":
      case "hr_gb_process_p11d_entries_pkg.fetch_ws2_ref_cursor":
      case "hr_gb_process_p11d_entries_pkg.fetch_ws3_ref_cursor":
      case "hr_gb_process_p11d_entries_pkg.fetch_ws4_ref_cursor":
      case "hr_gb_process_p11d_entries_pkg.fetch_ws6_ref_cursor": {
        List<Object[]> data = sheets(db, call.in(2), procedure.replaceAll(".*_(ws\\d)_.*", "$1").toUpperCase());
        call.out(1, EbsRows.of(data));
        call.out(3, new oracle.sql.NUMBER(data.size()));
        return;
      }
      case "xxas_us_reports_pkg.get_w2_report_details": {
        Map<String, String> report = row(db, "pay_us_w2_reports", "report_id", call.in(1));
        call.out(2, report.get("tax_unit_id"));
        call.out(3, report.get("year"));
        return;
      }
      case "xxas_us_reports_pkg.get_templates": {
        Map<String, String> report = row(db, "pay_us_w2_reports", "report_id", call.in(1));
        call.out(2, report.get("main_template"));
        call.out(3, report.get("instruction_template"));
        return;
      }
      case "pay_us_w2_info_pkg.get_final_xml": {
        Map<String, String> report = row(db, "pay_us_w2_reports", "report_id", call.in(2));
        call.out(1, EbsLobs.blob(report.get("xfdf")));
        call.out(5, null);
        return;
      }
      case "xxas_com_sec_pkg.test_instance": {
        boolean granted = false;
        for (Map<String, String> grant : db.table("fnd_grants")) {
          granted |= grant.get("user_name").equals(call.getConnection().getUserName())
              && grant.get("function_name").equals(call.in(2)) && grant.get("pk1").equals(call.in(3));
        }
        call.out(1, granted ? "Y" : "N");
        return;
      }
      case "xxas_com_sec_pkg.get_object": {
        Map<String, String> function = db.find("fnd_form_functions", "function_name", call.in(2));
        call.out(1, function == null ? null : function.get("object_name"));
        return;
      }
      case "xxas_com_sec_pkg.get_security_group_name": {
        Map<String, String> assignment = "XXAS_PER_ALL_PEOPLE_F".equals(call.in(2))
            ? primaryAssignment(db, call.in(3)) : db.find("per_all_assignments_f", "assignment_id", call.in(3));
        call.out(1, assignment == null ? null : assignment.get("security_group_name"));
        return;
      }
      case "xxas_com_asg_pkg.get_person_from_asg": {
        Map<String, String> assignment = db.find("per_all_assignments_f", "assignment_id", call.in(2));
        call.out(1, assignment == null ? null : assignment.get("person_id"));
        return;
      }
      case "xxas_util_pkg.get_primary_worker_asg": {
        Map<String, String> assignment = primaryAssignment(db, call.in(2));
        call.out(1, assignment == null ? null : assignment.get("assignment_id"));
        return;
      }
      case "xxas_util_pkg.is_r11i_char":
        call.out(1, db.setting("ebs.r11i"));
        return;
      default:
        // Any procedure not listed here fails with this error, even one that the real database
        // defines.
        throw new SQLException("ORA-06550: EBS database stand-in: " + procedure + " is not answered here");
    }
  }

  /** The row whose column holds the value; none raises NO_DATA_FOUND as PL/SQL does. */
  private static Map<String, String> row(EbsDatabase db, String table, String column, String value) throws SQLException {
    Map<String, String> row = db.find(table, column, value);
    if (row == null) {
      throw new SQLException("ORA-01403: no data found (" + table + "." + column + " = " + value + ")");
    }
    return row;
  }

  private static Map<String, String> primaryAssignment(EbsDatabase db, String personId) {
    for (Map<String, String> assignment : db.table("per_all_assignments_f")) {
      if (assignment.get("person_id").equals(personId) && "Y".equals(assignment.get("primary_flag"))) {
        return assignment;
      }
    }
    return null;
  }

  /** The P11D data of a payroll action's sheet (ADDRESS, MAIN, SUMMARY, WS1-WS6, SUBSTITUTE), one row each. */
  private static List<Object[]> sheets(EbsDatabase db, String payrollActionId, String sheet) {
    List<Object[]> data = new ArrayList<Object[]>();
    for (Map<String, String> row : db.table("pay_gb_p11d_sheets")) {
      if (row.get("payroll_action_id").equals(payrollActionId) && row.get("sheet").equals(sheet)) {
        data.add(new Object[] {row.get("data")});
      }
    }
    return data;
  }

  /** The service input's un and pw are a user's, or the caller's session is a named user's. */
  private static boolean authorized(EbsDatabase db, EbsCall call, Map<String, String> input) {
    Map<String, String> user = db.find("fnd_user", "user_name", input.get("un"));
    if (user != null && user.get("password").equals(input.get("pw"))) {
      return true;
    }
    String sessionUser = call.getConnection().getUserName();
    return sessionUser != null && !"GUEST".equals(sessionUser);
  }

  /** The attributes of ServiceManager's input (&lt;ip srvName="..." un="..."&gt;) and its parameters as P.name. */
  static Map<String, String> inputVO(String xml) throws SQLException {
    Map<String, String> values = new LinkedHashMap<String, String>();
    try {
      org.w3c.dom.Element ip = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
      for (int i = 0; i < ip.getAttributes().getLength(); i++) {
        values.put(ip.getAttributes().item(i).getNodeName(), ip.getAttributes().item(i).getNodeValue());
      }
      org.w3c.dom.NodeList parameters = ip.getElementsByTagName("P");
      for (int i = 0; i < parameters.getLength(); i++) {
        org.w3c.dom.Element p = (org.w3c.dom.Element) parameters.item(i);
        values.put("P." + p.getAttribute("name"), p.getTextContent());
      }
    } catch (Exception e) {
      throw new SQLException("ORA-31011: XML parsing failed: " + e.getMessage());
    }
    return values;
  }

  private static String hostName(String host) {
    return host == null ? null : host.replaceAll(":\\d+$", "");
  }

  /** A string field of a flat JSON body, or null. */
  static String field(String json, String name) {
    if (json == null) {
      return null;
    }
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
    return m.find() ? m.group(1) : null;
  }

  /** A message as the project's JSON bodies carry one. */
  static String message(String text) {
    return "{\"data\":{\"messages\":[{\"text\": \"" + text + "\",\"mood\": \"assertive\"}]}}";
  }

  private static String userJson(Map<String, String> user, Map<String, String> session) {
    return "{\"data\":{\"user\":{\"userName\":\"" + user.get("user_name") + "\",\"userId\":" + user.get("user_id")
        + ",\"language\":\"" + session.get("language_code") + "\"}}}";
  }
}
