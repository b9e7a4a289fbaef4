/*
 * Stand-in for Oracle Application Framework (not the real product): a page controller.
 */
package oracle.apps.fnd.framework.webui;

import oracle.apps.fnd.framework.webui.beans.OAWebBean;

public class OAControllerImpl {

  public void processRequest(OAPageContext pageContext, OAWebBean webBean) {
  }

  public void processFormRequest(OAPageContext pageContext, OAWebBean webBean) {
  }
}
