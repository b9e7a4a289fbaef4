/*
 * Stand-in for Oracle E-Business Suite HR (not the real product): the SSHR action performer.
 */
package oracle.apps.pqh.selfservice.processpeople.webui;

import java.util.Hashtable;

import oracle.apps.fnd.framework.webui.OAPageContext;

public class ActionsHelper {

  public static void performAction(OAPageContext pageContext, Hashtable actionResults, String calledFrom, String dbDate) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }
}
