/*
 * Stand-in for Oracle E-Business Suite HR (not the real product): performs the selected SSHR
 * action: forwards to its function, with where it was called from and the database date.
 */
package oracle.apps.pqh.selfservice.processpeople.webui;

import java.util.Hashtable;

import oracle.apps.fnd.framework.webui.OAPageContext;

public class ActionsHelper {

  public static void performAction(OAPageContext pageContext, Hashtable actionResults, String calledFrom, String dbDate) {
    com.sun.java.util.collections.HashMap parameters = new com.sun.java.util.collections.HashMap();
    parameters.put("pCalledFrom", calledFrom);
    parameters.put("pEffectiveDate", dbDate);
    pageContext.forwardImmediately((String) actionResults.get("SelFunctionName"), (byte) 0, null, parameters, false, "N");
  }
}
