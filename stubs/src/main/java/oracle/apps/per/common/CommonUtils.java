/*
 * Stand-in for Oracle E-Business Suite HR (not the real product): HR common helpers.
 */
package oracle.apps.per.common;

import oracle.apps.fnd.framework.webui.OAPageContext;

public class CommonUtils {

  public static void saveSelectedFuncPrompt(OAPageContext pageContext, String prompt) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }
}
