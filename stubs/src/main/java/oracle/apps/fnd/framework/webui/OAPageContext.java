/*
 * Stand-in for Oracle Application Framework (not the real product): a page request's context:
 * the request's parameters, the page's root application module and layout bean, messages and
 * functions of the EBS database stand-in, session values (table icx_session_attributes of the
 * ICX session), and the forward the page asks for: setForwardURL is kept for after the page,
 * forwardImmediately and forwardImmediatelyToForm end the page at once (a Forward).
 */
package oracle.apps.fnd.framework.webui;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.fnd.common.MessageToken;
import oracle.apps.fnd.common.WebAppsContext;
import oracle.apps.fnd.framework.OAApplicationModule;
import oracle.apps.fnd.framework.server.OAApplicationModuleImpl;
import oracle.apps.fnd.framework.webui.beans.OAWebBean;
import oracle.apps.fnd.framework.webui.beans.layout.OAPageLayoutBean;
import oracle.apps.fnd.functionSecurity.FunctionSecurity;
import xxas.stubs.EbsDatabase;

public class OAPageContext {

  /** Ends the page at once with a redirect to its URL. */
  public static class Forward extends RuntimeException {
    public final String url;

    public Forward(String url) {
      super(url);
      this.url = url;
    }
  }

  private final HttpServletRequest request;
  private final WebAppsContext context;
  private final OAApplicationModuleImpl rootApplicationModule;
  private final OAPageLayoutBean pageLayoutBean;
  private String forwardUrl;

  public OAPageContext(HttpServletRequest request, WebAppsContext context, OAApplicationModuleImpl rootApplicationModule,
      OAPageLayoutBean pageLayoutBean) {
    this.request = request;
    this.context = context;
    this.rootApplicationModule = rootApplicationModule;
    this.pageLayoutBean = pageLayoutBean;
  }

  /** The URL that setForwardURL asked for, or null. */
  public String getForwardUrl() {
    return forwardUrl;
  }

  public String getParameter(String name) {
    return request.getParameter(name);
  }

  public boolean isLoggingEnabled(int level) {
    return context.getAppsLog().isEnabled(level);
  }

  public void writeDiagnostics(Object module, String message, int level) {
    context.getAppsLog().write(module.getClass().getName(), message, level);
  }

  /** The value encrypted with the ICX session's key, as OA encrypts parameters of a URL. */
  public String encrypt(String value) {
    return rootApplicationModule.getOADBTransaction().encrypt(context.getSessionCookieValue(), value);
  }

  public OAApplicationModule getApplicationModule(OAWebBean webBean) {
    // This stub ignores the bean and always gives the root module, unlike OA, which gives the
    // module the bean is bound to.
    return rootApplicationModule;
  }

  public OAApplicationModule getRootApplicationModule() {
    return rootApplicationModule;
  }

  public FunctionSecurity getFunctionSecurity() {
    return new FunctionSecurity();
  }

  /** The text of an application's message (table fnd_new_messages), its &TOKENs filled. */
  public String getMessage(String applicationShortName, String messageName, MessageToken[] tokens) {
    return message(applicationShortName, messageName, tokens);
  }

  public static String message(String applicationShortName, String messageName, MessageToken[] tokens) {
    String text = applicationShortName + ":" + messageName;
    for (Map<String, String> row : EbsDatabase.get().table("fnd_new_messages")) {
      if (row.get("application_short_name").equals(applicationShortName) && row.get("message_name").equals(messageName)) {
        text = row.get("message_text");
      }
    }
    for (int i = 0; tokens != null && i < tokens.length; i++) {
      text = text.replace("&" + tokens[i].getName(), String.valueOf(tokens[i].getValue()));
    }
    return text;
  }

  public OAPageLayoutBean getPageLayoutBean() {
    return pageLayoutBean;
  }

  /** Keeps the value with the ICX session (table icx_session_attributes). */
  public void putSessionValue(String name, String value) {
    EbsDatabase db = EbsDatabase.get();
    synchronized (db) {
      for (Map<String, String> row : db.table("icx_session_attributes")) {
        if (row.get("session_id").equals(Integer.toString(context.getSessionIdAsInt())) && row.get("name").equals(name)) {
          row.put("value", value);
          return;
        }
      }
      Map<String, String> row = new LinkedHashMap<String, String>();
      row.put("session_id", Integer.toString(context.getSessionIdAsInt()));
      row.put("name", name);
      row.put("value", value);
      db.insert("icx_session_attributes", row);
    }
  }

  public void putTransactionValue(String name, String value) {
    rootApplicationModule.getOADBTransaction().putValue(name, value);
  }

  public void forwardImmediately(String functionName, byte menuContextAction, String menuName,
      com.sun.java.util.collections.HashMap parameters, boolean retainAM, String addBreadCrumb) {
    // This stub ignores the menu context, menu name, retainAM and breadcrumb arguments, unlike OA,
    // where retainAM decides whether the root module is kept.
    throw new Forward(functionUrl(functionName, parameters));
  }

  /** A form function's destination (form:APP:RESP:SECURITY_GROUP:FUNCTION[:PARAMETERS]), through the forms launcher. */
  public void forwardImmediatelyToForm(String url) {
    throw new Forward("/OA_HTML/RF.jsp?formDest=" + URLEncoder.encode(url, StandardCharsets.UTF_8));
  }

  public void setForwardURL(String functionName, byte menuContextAction, String menuName,
      com.sun.java.util.collections.HashMap parameters, boolean retainAM, String addBreadCrumb, byte messagingLevel) {
    forwardUrl = functionUrl(functionName, parameters);
  }

  private static String functionUrl(String functionName, Map<Object, Object> parameters) {
    StringBuilder url = new StringBuilder("/OA_HTML/OA.jsp?OAFunc=").append(URLEncoder.encode(functionName, StandardCharsets.UTF_8));
    for (Map.Entry<Object, Object> p : new TreeMap<Object, Object>(parameters).entrySet()) {
      url.append('&').append(URLEncoder.encode(p.getKey().toString(), StandardCharsets.UTF_8)).append('=')
          .append(URLEncoder.encode(String.valueOf(p.getValue()), StandardCharsets.UTF_8));
    }
    return url.toString();
  }
}
