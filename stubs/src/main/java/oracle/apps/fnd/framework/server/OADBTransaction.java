/*
 * Stand-in for Oracle Application Framework (not the real product): an application module's database transaction.
 */
package oracle.apps.fnd.framework.server;

import java.sql.CallableStatement;

public class OADBTransaction {

  public CallableStatement createCallableStatement(String statement, int batchSize) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public String encrypt(String key, String value) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public oracle.jbo.domain.Date getCurrentDBDate() {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public boolean isLoggingEnabled(int level) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public void putValue(String name, Object value) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public void writeDiagnostics(Object module, String message, int level) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }
}
