package xxas.oracle.apps.xxas.emp.server;

import oracle.apps.fnd.framework.server.OAApplicationModuleImpl;

public class EmployeeCenterAMImpl extends OAApplicationModuleImpl
{
  /**
   * This is the default constructor (do not remove).
   */
  public EmployeeCenterAMImpl()
  {
  }

  /**
   * Sample main for debugging Business Components code using the tester.
   */
  public static void main(String[] args)
  {
    // Package string duplicates the declaration above; moving this class means editing it by hand.
    launchTester("xxas.oracle.apps.xxas.emp.server", "EmployeeCenterAMLocal");
  }
}
