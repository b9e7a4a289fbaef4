/*
 * Stand-in for Oracle Application Framework (not the real product): function security.
 */
package oracle.apps.fnd.functionSecurity;

public class FunctionSecurity {

  public Function getFunction(String functionName) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }
}
