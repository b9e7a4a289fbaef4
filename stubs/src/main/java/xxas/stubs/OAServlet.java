/*
 * Stand-in for the Oracle Application Framework page runtime (not the real product): OA.jsp,
 * the front controller. It reads the definition of ?page= (a .xml resource of that path: the
 * controllerClass and amDefName of its page layout), creates the application module (amDefName
 * + "Impl") on the request's ICX session and the controller, runs processRequest, then redirects
 * to the forward the page asked for. An OAException is shown as its message text.
 */
package xxas.stubs;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.apps.fnd.common.WebAppsContext;
import oracle.apps.fnd.common.WebRequestUtil;
import oracle.apps.fnd.framework.OAException;
import oracle.apps.fnd.framework.server.OAApplicationModuleImpl;
import oracle.apps.fnd.framework.server.OADBTransaction;
import oracle.apps.fnd.framework.webui.OAControllerImpl;
import oracle.apps.fnd.framework.webui.OAPageContext;
import oracle.apps.fnd.framework.webui.beans.layout.OAPageLayoutBean;
import org.w3c.dom.Element;

/**
 * Builds a new application module and controller for each request from the page definition, and
 * releases the request's JDBC connection once the context has been obtained, whatever the outcome.
 */
public class OAServlet extends HttpServlet {

  /**
   * A POST takes the GET path in this stub, so processFormRequest is never called, unlike the OA
   * Framework, which runs it when a form is submitted.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
    doGet(request, response);
  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    String page = request.getParameter("page");
    Element layout;
    try (InputStream definition = page == null ? null : loader.getResourceAsStream(page.replaceFirst("^/", "") + ".xml")) {
      if (definition == null) {
        response.sendError(HttpServletResponse.SC_NOT_FOUND, "No page " + page);
        return;
      }
      layout = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(definition)
          .getElementsByTagName("oa:pageLayout").item(0);
    } catch (Exception e) {
      throw new IOException("Page definition " + page + " unreadable", e);
    }
    WebAppsContext context = WebRequestUtil.validateContext(request, response);
    response.setContentType("text/html");
    try {
      OAApplicationModuleImpl module = (OAApplicationModuleImpl) loader.loadClass(layout.getAttribute("amDefName") + "Impl")
          .getDeclaredConstructor().newInstance();
      module.setOADBTransaction(new OADBTransaction(context));
      OAControllerImpl controller = (OAControllerImpl) loader.loadClass(layout.getAttribute("controllerClass"))
          .getDeclaredConstructor().newInstance();
      OAPageLayoutBean pageLayout = new OAPageLayoutBean();
      pageLayout.setTitle(layout.getAttribute("title"));
      pageLayout.setWindowTitle(layout.getAttribute("windowTitle"));
      OAPageContext pageContext = new OAPageContext(request, context, module, pageLayout);
      try {
        controller.processRequest(pageContext, pageLayout);
      } catch (OAPageContext.Forward forward) {
        response.sendRedirect(forward.url);
        return;
      }
      if (pageContext.getForwardUrl() != null) {
        response.sendRedirect(pageContext.getForwardUrl());
      } else {
        response.getWriter().write("<html><head><title>" + pageLayout.getWindowTitle() + "</title></head><body><h1>"
            + pageLayout.getTitle() + "</h1></body></html>");
      }
    } catch (OAException e) {
      String text = e.getMessageName() == null ? e.getMessage()
          : OAPageContext.message(e.getApplicationShortName(), e.getMessageName(), e.getTokens());
      response.getWriter().write("<html><body><div class=\"OraError\">Error: " + text + "</div></body></html>");
    } catch (ReflectiveOperationException e) {
      throw new IOException("Page " + page + " cannot start", e);
    } finally {
      context.releaseJDBCConnection();
    }
  }
}
