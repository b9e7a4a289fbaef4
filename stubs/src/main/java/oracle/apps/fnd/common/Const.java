/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): session states and
 * session creation attributes.
 */
package oracle.apps.fnd.common;

public class Const {
  public static final String VALID = "VALID";
  public static final String INVALID = "INVALID";
  public static final String EXPIRED = "EXPIRED";
  public static final String INVALID_PUBLIC = "INVALID_PUBLIC";
  public static final String EXPIRED_PUBLIC = "EXPIRED_PUBLIC";
  public static final String CREATOR_AUTHORITY = "CREATOR_AUTHORITY";
  public static final String LOCAL_AUTHORITY = "LOCAL";
}
