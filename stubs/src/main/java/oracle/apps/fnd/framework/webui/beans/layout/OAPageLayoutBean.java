/*
 * Stand-in for Oracle Application Framework (not the real product): a page's layout bean.
 */
package oracle.apps.fnd.framework.webui.beans.layout;

import oracle.apps.fnd.framework.webui.beans.OAWebBean;

public class OAPageLayoutBean implements OAWebBean {

  public void setTitle(String title) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public void setWindowTitle(String title) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }
}
