/*
 * Stand-in for Oracle Application Framework (not the real product): a page request's context.
 */
package oracle.apps.fnd.framework.webui;

import oracle.apps.fnd.common.MessageToken;
import oracle.apps.fnd.framework.OAApplicationModule;
import oracle.apps.fnd.framework.webui.beans.OAWebBean;
import oracle.apps.fnd.framework.webui.beans.layout.OAPageLayoutBean;
import oracle.apps.fnd.functionSecurity.FunctionSecurity;

public class OAPageContext {

  public String getParameter(String name) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public boolean isLoggingEnabled(int level) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public void writeDiagnostics(Object module, String message, int level) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public String encrypt(String value) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public OAApplicationModule getApplicationModule(OAWebBean webBean) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public OAApplicationModule getRootApplicationModule() {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public FunctionSecurity getFunctionSecurity() {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public String getMessage(String applicationShortName, String messageName, MessageToken[] tokens) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public OAPageLayoutBean getPageLayoutBean() {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public void putSessionValue(String name, String value) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public void putTransactionValue(String name, String value) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public void forwardImmediately(String functionName, byte menuContextAction, String menuName,
      com.sun.java.util.collections.HashMap parameters, boolean retainAM, String addBreadCrumb) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public void forwardImmediatelyToForm(String url) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public void setForwardURL(String functionName, byte menuContextAction, String menuName,
      com.sun.java.util.collections.HashMap parameters, boolean retainAM, String addBreadCrumb, byte messagingLevel) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }
}
