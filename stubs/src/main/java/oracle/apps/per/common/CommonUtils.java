/*
 * Stand-in for Oracle E-Business Suite HR (not the real product): HR common helpers.
 */
package oracle.apps.per.common;

import oracle.apps.fnd.framework.webui.OAPageContext;

public class CommonUtils {

  /** Keeps the selected function's prompt in the session, for the page it leads to. */
  public static void saveSelectedFuncPrompt(OAPageContext pageContext, String prompt) {
    pageContext.putSessionValue("SelFunctionPrompt", prompt);
  }
}
