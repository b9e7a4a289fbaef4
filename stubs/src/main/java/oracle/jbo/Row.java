/*
 * Stand-in for Oracle Application Framework (not the real product): a view row.
 */
package oracle.jbo;

public interface Row {

  Object getAttribute(String name);

  void setAttribute(String name, Object value);
}
