package xxas.oracle.apps.xxas.org.server;

import oracle.apps.fnd.framework.server.OAApplicationModuleImpl;

public class OrganizationChartAMImpl extends OAApplicationModuleImpl
{
  /**
   * This is the default constructor (do not remove).
   */
  public OrganizationChartAMImpl()
  {
  }

  /**
   * Sample main for debugging Business Components code using the tester.
   */
  public static void main(String[] args)
  {
    // Package string duplicates the declaration above; moving this class means editing it by hand.
    launchTester("xxas.oracle.apps.xxas.org.server", "OrganizationChartAMLocal");
  }
}
