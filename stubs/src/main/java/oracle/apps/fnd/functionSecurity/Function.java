/*
 * Stand-in for Oracle Application Framework (not the real product): a function.
 */
package oracle.apps.fnd.functionSecurity;

import java.util.Map;

public class Function {

  private final Map<String, String> row;

  Function(Map<String, String> row) {
    this.row = row;
  }

  /** Its parameters, name=value pairs joined by &amp;, or null. */
  public String getParameters() {
    return row.get("parameters");
  }
}
