/*
 * Stand-in for Oracle Application Framework (not the real product): function security over the
 * EBS database stand-in's functions (table fnd_form_functions).
 */
package oracle.apps.fnd.functionSecurity;

import java.util.Map;

import xxas.stubs.EbsDatabase;

public class FunctionSecurity {

  /** The function of that name, or null. */
  public Function getFunction(String functionName) {
    Map<String, String> row = EbsDatabase.get().find("fnd_form_functions", "function_name", functionName);
    return row == null ? null : new Function(row);
  }
}
