/*
 * Stand-in for Oracle Application Framework (not the real product): a page's layout bean: its
 * title and window title, which the page runtime shows when the page forwards nowhere.
 */
package oracle.apps.fnd.framework.webui.beans.layout;

import oracle.apps.fnd.framework.webui.beans.OAWebBean;

public class OAPageLayoutBean implements OAWebBean {

  private String title;
  private String windowTitle;

  public void setTitle(String title) {
    this.title = title;
  }

  public void setWindowTitle(String title) {
    this.windowTitle = title;
  }

  public String getTitle() {
    return title;
  }

  public String getWindowTitle() {
    return windowTitle;
  }
}
