/*
 * Stand-in for Oracle Application Framework (not the real product): a function.
 */
package oracle.apps.fnd.functionSecurity;

public class Function {

  public String getParameters() {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }
}
