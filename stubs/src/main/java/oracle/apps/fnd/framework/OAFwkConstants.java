/*
 * Stand-in for Oracle Application Framework (not the real product): log levels.
 */
package oracle.apps.fnd.framework;

public class OAFwkConstants {
  public static final int STATEMENT = 1;
  public static final int PROCEDURE = 2;
}
