/*
 * Gives Oracle self-service HR pages a helper application module that sets up person and
 * assignment context and calls custom PL/SQL functions for access checks and id lookups. Every
 * lookup method follows one pattern. It gets the current transaction and builds an anonymous block
 * whose first bind receives the function's VARCHAR result. It then binds the inputs, executes,
 * reads the result and closes the statement in a finally block. Any failure is rethrown through
 * OAException.wrapperException. The class keeps no fields of its own; its only shared state is the
 * transaction, including the values that setTalentProfileContext stores there.
 */
package xxas.oracle.apps.xxas.com.server;

import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import oracle.apps.fnd.common.MessageToken;
import oracle.apps.fnd.framework.OAException;
import oracle.apps.fnd.framework.OAFwkConstants;
import oracle.apps.fnd.framework.server.OADBTransaction;
import oracle.apps.per.selfservice.arch.server.PerOAApplicationModuleImpl;
import oracle.apps.per.selfservice.common.SSHRParams;
import oracle.jdbc.OracleCallableStatement;

public class NavigationHelperAMImpl extends PerOAApplicationModuleImpl {


  /**
   * This is the default constructor (do not remove)
   */
  public NavigationHelperAMImpl() {
  }


  /**
   * Sample main for debugging Business Components code using the tester.
   */
  public static void main(String[] args) {
    // Starts the Business Components tester on this package's NavigationHelperAMLocal
    // configuration; only used when the class is run on its own.
    launchTester("xxas.oracle.apps.xxas.com.server", "NavigationHelperAMLocal");
  }


  /**
   * Takes the database's current date, not the JVM clock, as the effective date. It hands the
   * person id, assignment id and that date first to initPersonContext and then to
   * initializeWebValues, so both receive identical values.
   */
  public void initSSHRParams(String pPersonId, String pAsgId) {

    // Oracle Objects
    OADBTransaction tx = this.getOADBTransaction();
    oracle.jbo.domain.Date effectiveDate = tx.getCurrentDBDate();
    SSHRParams params = new SSHRParams(tx);
    // The date string comes from the java.sql.Date returned by dateValue, so it reads
    // year-month-day with hyphens, unlike the slash form built by getEffectiveDateString.
    initPersonContext(pPersonId, pAsgId, String.valueOf(effectiveDate.dateValue()), true);

    // The keys are the parameter names handed to initializeWebValues, and the date is the same
    // string passed to initPersonContext just above.
    Hashtable htab = new Hashtable();
    htab.put("pPersonId", pPersonId);
    htab.put("pAsgId", pAsgId);
    htab.put("pEffectiveDate", String.valueOf(effectiveDate.dateValue()));

    super.initializeWebValues(htab);

  }

  /**
   * Returns normally only when xxas_com_sec_pkg.test_instance answers "Y" for the function name
   * and the five key values. Any other answer, including null, raises the XXAS_COM_NAV_ACCESS_ERR
   * message, and a database error is rethrown wrapped.
   */
  public void checkAccess(String pFunctionName, String pPK1, String pPK2, String pPK3, String pPK4,
                          String pPK5) {
    OADBTransaction tx = this.getOADBTransaction();

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "checkAccess: start", OAFwkConstants.PROCEDURE);

    // Stays empty only if the call fails, and in that case the method throws before this value is
    // read.
    String hasAccess = "";
    OracleCallableStatement callstmt = null;
    String stmt;

    // Declaring the bind variables for the PROCEDURE
    stmt = "BEGIN :1 := xxas_com_sec_pkg.test_instance(:2, :3, :4, :5, :6, :7); END;";

    // Now Preparing the query to run at the DB
    callstmt =
    (OracleCallableStatement)tx.createCallableStatement(stmt, 1);

    try {
      // Uses the Oracle overload whose last two arguments are scale and maximum length, so the
      // returned string may be up to 2000 characters.
      callstmt.registerOutParameter(1, Types.VARCHAR, 1, 2000);
      callstmt.setString(2, pFunctionName);
      callstmt.setString(3, pPK1);
      callstmt.setString(4, pPK2);
      callstmt.setString(5, pPK3);
      callstmt.setString(6, pPK4);
      callstmt.setString(7, pPK5);

      callstmt.execute();

      hasAccess = callstmt.getString(1);
      // The finally block closes the statement a second time; closing an already closed JDBC
      // statement has no effect, so the success path costs only one real close.
      callstmt.close();

    }

    catch (Exception e) {
      // The numbered end labels in these diagnostics tell the log apart: 905 marks a failed call
      // or execute, 910 a failed close.
      if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
        tx.writeDiagnostics(this, "checkAccess: end:905", OAFwkConstants.PROCEDURE);
      throw OAException.wrapperException(e);
    } finally {
      try {
        callstmt.close();
      } catch (Exception e) {
        if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
          tx.writeDiagnostics(this, "checkAccess: end:910", OAFwkConstants.PROCEDURE);
        throw OAException.wrapperException(e);
      }
    }

    if (tx.isLoggingEnabled(OAFwkConstants.STATEMENT))
      tx.writeDiagnostics(this, "checkAccess: hasAccess: " + hasAccess, OAFwkConstants.STATEMENT);

    // The literal sits on the left, so a null result is handled without a NullPointerException.
    // For example "y" grants access, while null, "" or "N" all lead to the exception.
    if (!"Y".equalsIgnoreCase(hasAccess)) {
      if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
        tx.writeDiagnostics(this, "checkAccess: end:915", OAFwkConstants.PROCEDURE);
      // Only the function name and the first key fill message tokens; the values passed as PK2 to
      // PK5 do not appear in the error text.
      MessageToken[] tokens = { new MessageToken("FUNCTION_NAME", pFunctionName),
      new MessageToken("PK1", pPK1) };
      throw new OAException("XXAS", "XXAS_COM_NAV_ACCESS_ERR", tokens);
    }

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "checkAccess: end", OAFwkConstants.PROCEDURE);
  }

  /**
   * Maps a function name to an object name through xxas_com_sec_pkg.get_object. The "" default is
   * overwritten by getString, so a SQL NULL result reaches the caller as null.
   */
  public String getObject(String pFunctionName) {
    OADBTransaction tx = this.getOADBTransaction();

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "getObject: start", OAFwkConstants.PROCEDURE);

    String objectName = "";
    OracleCallableStatement callstmt = null;
    String stmt;

    // Declaring the bind variables for the PROCEDURE
    stmt = "BEGIN :1 := xxas_com_sec_pkg.get_object(:2); END;";

    // Now Preparing the query to run at the DB
    callstmt =
    (OracleCallableStatement)tx.createCallableStatement(stmt, 1);

    try {
      // Bind 1 is the function's return value; the function name is the only input.
      callstmt.registerOutParameter(1, Types.VARCHAR, 1, 2000);
      callstmt.setString(2, pFunctionName);

      callstmt.execute();

      objectName = callstmt.getString(1);
      callstmt.close();

    }

    catch (Exception e) {
      if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
        tx.writeDiagnostics(this, "getObject: end:900", OAFwkConstants.PROCEDURE);
      throw OAException.wrapperException(e);
    } finally {
      try {
        callstmt.close();
      } catch (Exception e) {
        if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
          tx.writeDiagnostics(this, "getObject: end:905", OAFwkConstants.PROCEDURE);
        throw OAException.wrapperException(e);
      }
    }

    if (tx.isLoggingEnabled(OAFwkConstants.STATEMENT))
      tx.writeDiagnostics(this, "getObject: objectName: " + objectName, OAFwkConstants.STATEMENT);

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "getObject: end", OAFwkConstants.PROCEDURE);

    return objectName;
  }

  /**
   * Asks xxas_com_sec_pkg.get_security_group_name for the name that matches an object name and
   * primary key id. Both values are passed as strings, and a SQL NULL result comes back as null.
   */
  public String getSecurityGroupName(String pObjectName, String pPrimaryKeyId) {
    OADBTransaction tx = this.getOADBTransaction();

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "getSecurityGroupName: start", OAFwkConstants.PROCEDURE);

    String sgName = "";
    OracleCallableStatement callstmt = null;
    String stmt;

    // Declaring the bind variables for the PROCEDURE
    stmt = "BEGIN :1 := xxas_com_sec_pkg.get_security_group_name(:2, :3); END;";

    // Now Preparing the query to run at the DB
    callstmt =
    (OracleCallableStatement)tx.createCallableStatement(stmt, 1);

    try {
      callstmt.registerOutParameter(1, Types.VARCHAR, 1, 2000);
      callstmt.setString(2, pObjectName);
      callstmt.setString(3, pPrimaryKeyId);

      callstmt.execute();

      sgName = callstmt.getString(1);
      callstmt.close();

    }

    catch (Exception e) {
      if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
        tx.writeDiagnostics(this, "getSecurityGroupName: end:900", OAFwkConstants.PROCEDURE);
      throw OAException.wrapperException(e);
    } finally {
      try {
        callstmt.close();
      } catch (Exception e) {
        if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
          tx.writeDiagnostics(this, "getSecurityGroupName: end:905", OAFwkConstants.PROCEDURE);
        throw OAException.wrapperException(e);
      }
    }

    if (tx.isLoggingEnabled(OAFwkConstants.STATEMENT))
      tx.writeDiagnostics(this, "getSecurityGroupName: sgName: " + sgName,
                          OAFwkConstants.STATEMENT);

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "getSecurityGroupName: end", OAFwkConstants.PROCEDURE);

    return sgName;
  }

  /**
   * Finds the person for an assignment id as of trunc(sysdate). That date is computed inside the
   * database rather than bound from Java, so it follows the database clock.
   */
  public String getPersonId(String pAsgId) {
    OADBTransaction tx = this.getOADBTransaction();

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "getPersonId: start", OAFwkConstants.PROCEDURE);

    String personId = "";
    OracleCallableStatement callstmt = null;
    String stmt;

    // Declaring the bind variables for the PROCEDURE
    stmt = "BEGIN :1 := xxas_com_asg_pkg.get_person_from_asg(:2, trunc(sysdate)); END;";

    // Now Preparing the query to run at the DB
    callstmt =
    (OracleCallableStatement)tx.createCallableStatement(stmt, 1);

    try {
      callstmt.registerOutParameter(1, Types.VARCHAR, 1, 2000);
      // The id is bound as a string, so any conversion to a number happens on the database side.
      callstmt.setString(2, pAsgId);

      callstmt.execute();

      personId = callstmt.getString(1);
      callstmt.close();

    }

    catch (Exception e) {
      if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
        tx.writeDiagnostics(this, "getPersonId: end:900", OAFwkConstants.PROCEDURE);
      throw OAException.wrapperException(e);
    } finally {
      try {
        callstmt.close();
      } catch (Exception e) {
        if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
          tx.writeDiagnostics(this, "getPersonId: end:905", OAFwkConstants.PROCEDURE);
        throw OAException.wrapperException(e);
      }
    }

    if (tx.isLoggingEnabled(OAFwkConstants.STATEMENT))
      tx.writeDiagnostics(this, "getPersonId: personId: " + personId, OAFwkConstants.STATEMENT);

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "getPersonId: end", OAFwkConstants.PROCEDURE);

    return personId;
  }

  /**
   * Finds the primary worker assignment for a person as of the database's truncated current date.
   * It returns the id as a string, or null when the function returns NULL.
   */
  public String getAssignmentId(String pPersonId) {
    OADBTransaction tx = this.getOADBTransaction();

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "getAssignmentId: start", OAFwkConstants.PROCEDURE);

    String assignmentId = "";
    OracleCallableStatement callstmt = null;
    String stmt;

    // Declaring the bind variables for the PROCEDURE
    stmt = "BEGIN :1 := xxas_util_pkg.get_primary_worker_asg(:2, trunc(sysdate)); END;";

    // Now Preparing the query to run at the DB
    callstmt =
    (OracleCallableStatement)tx.createCallableStatement(stmt, 1);

    try {
      callstmt.registerOutParameter(1, Types.VARCHAR, 1, 2000);
      // As in getPersonId, the person id is bound as text and the result is read back as text.
      callstmt.setString(2, pPersonId);

      callstmt.execute();

      assignmentId = callstmt.getString(1);
      callstmt.close();

    }

    catch (Exception e) {
      if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
        tx.writeDiagnostics(this, "getAssignmentId: end:900", OAFwkConstants.PROCEDURE);
      throw OAException.wrapperException(e);
    } finally {
      try {
        callstmt.close();
      } catch (Exception e) {
        if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
          tx.writeDiagnostics(this, "getAssignmentId: end:905", OAFwkConstants.PROCEDURE);
        throw OAException.wrapperException(e);
      }
    }

    if (tx.isLoggingEnabled(OAFwkConstants.STATEMENT))
      tx.writeDiagnostics(this, "getAssignmentId: assignmentId: " + assignmentId,
                          OAFwkConstants.STATEMENT);

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "getAssignmentId: end", OAFwkConstants.PROCEDURE);

    return assignmentId;
  }

  /**
   * Calls xxas_util_pkg.is_r11i_char, which takes no arguments, and turns its character answer
   * into a boolean.
   */
  public boolean isr11i() {
    OADBTransaction tx = this.getOADBTransaction();

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "isr11i: start", OAFwkConstants.PROCEDURE);

    // The "X" start value is replaced by whatever the call returns, and a failed call throws, so
    // "X" is never the value tested at the end.
    String isr11i = "X";
    OracleCallableStatement callstmt = null;
    String stmt;

    // Declaring the bind variables for the PROCEDURE
    stmt = "BEGIN :1 := xxas_util_pkg.is_r11i_char; END;";

    // Now Preparing the query to run at the DB
    callstmt =
    (OracleCallableStatement)tx.createCallableStatement(stmt, 1);


    try {
      callstmt.registerOutParameter(1, Types.VARCHAR, 1, 2000);

      callstmt.execute();

      isr11i = callstmt.getString(1);
      callstmt.close();

    }

    catch (Exception e) {
      if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
        tx.writeDiagnostics(this, "isr11i: end:900", OAFwkConstants.PROCEDURE);
      throw OAException.wrapperException(e);
    } finally {
      try {
        callstmt.close();
      } catch (Exception e) {
        if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
          tx.writeDiagnostics(this, "isr11i: end:905", OAFwkConstants.PROCEDURE);
        throw OAException.wrapperException(e);
      }
    }

    if (tx.isLoggingEnabled(OAFwkConstants.STATEMENT))
      tx.writeDiagnostics(this, "isr11i: isr11i: " + isr11i, OAFwkConstants.STATEMENT);

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "isr11i: end", OAFwkConstants.PROCEDURE);

    // Case-insensitive and null-safe, so only "Y" or "y" gives true; null, "N" or any other text
    // gives false.
    return ("Y".equalsIgnoreCase(isr11i));
  }


  /**
   * Fills a fixed set of transaction values with "-1" placeholders and the current database date.
   * Any code reading these keys afterwards sees these defaults until it overwrites them.
   */
  public void setTalentProfileContext() {

    // Oracle Objects
    OADBTransaction tx = this.getOADBTransaction();

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "setTalentProfileContext: start", OAFwkConstants.PROCEDURE);

    // The date is stored as a Date object, not as a string, so readers of tmpEffectiveDate get a
    // date type while every other key holds the text "-1".
    Date effectiveDate = tx.getCurrentDBDate().dateValue();

    tx.putValue("tmpPersonId", "-1");
    tx.putValue("tmpPrimaryAssignmentId", "-1");
    tx.putValue("tmpBusinessGroupId", "-1");
    tx.putValue("tmpSecurityGroupId", "-1");
    tx.putValue("tmpEffectiveDate", effectiveDate);
    tx.putValue("tmpLoginPersonId", "-1");
    tx.putValue("tmpLoginPersonBusinessGroupId", "-1");
    // The key spellings are kept exactly as they are, because readers must use the same strings to
    // find the values.
    tx.putValue("tmpLoginPersionSecuritytProfileId", "-1");
    tx.putValue("tmpLoginPersionSecuritytGroupId", "-1");
    tx.putValue("tmpAccessLevel", "-1");

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "setTalentProfileContext: end", OAFwkConstants.PROCEDURE);
  }

  /**
   * Returns the database's current date formatted as four-digit year, two-digit month and
   * two-digit day separated by slashes.
   */
  public String getEffectiveDateString() {

    // Oracle Objects
    OADBTransaction tx = this.getOADBTransaction();
    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "getEffectiveDateString: start", OAFwkConstants.PROCEDURE);

    // Effective Date
    oracle.jbo.domain.Date effectiveDate = tx.getCurrentDBDate();
    // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
    // thread-safe, is shared. It formats in the JVM's default time zone.
    DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
    String effectiveDateString = formatter.format(effectiveDate.dateValue());

    if (tx.isLoggingEnabled(OAFwkConstants.STATEMENT))
      tx.writeDiagnostics(this, "getEffectiveDateString: effectiveDateString: " + effectiveDateString,
                          OAFwkConstants.STATEMENT);

    if (tx.isLoggingEnabled(OAFwkConstants.PROCEDURE))
      tx.writeDiagnostics(this, "getEffectiveDateString: end", OAFwkConstants.PROCEDURE);

    return effectiveDateString;
  }
}
