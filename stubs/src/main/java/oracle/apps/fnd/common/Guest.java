/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): the GUEST user.
 */
package oracle.apps.fnd.common;

public class Guest {

  private static final Guest INSTANCE = new Guest();

  public static Guest getInstance() {
    return INSTANCE;
  }

  public boolean isGuest(String userName) {
    return "GUEST".equalsIgnoreCase(userName);
  }
}
