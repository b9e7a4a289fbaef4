/*
 * Stand-in for the Oracle E-Business Suite login page and Oracle Access Manager (not the real
 * products; a sign-in service): GET answers the login form with a request id it issued; a POST
 * of that request id, a user name and a password opens an ICX session in the EBS database
 * stand-in, sets its cookie and redirects to the home page. A failed login answers the form again.
 */
package xxas.stubs;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppsLoginServlet extends HttpServlet {

  private final Set<String> requestIds = new HashSet<String>();

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    form(request, response, request.getParameter("home") != null ? "Home page." : null);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
    EbsDatabase db = EbsDatabase.get();
    boolean issued;
    synchronized (requestIds) {
      issued = requestIds.remove(request.getParameter("request_id"));
    }
    Map<String, String> user = db.find("fnd_user", "user_name", request.getParameter("username"));
    if (!issued || user == null || !user.get("password").equals(request.getParameter("password"))) {
      form(request, response, "Login failed. Please verify your login information or contact the system administrator.");
      return;
    }
    String base = db.find("fnd_languages", "installed_flag", "B").get("language_code");
    Cookie cookie = new Cookie(db.setting("ebs.db.service"), db.createSession(user.get("user_id"), base).get("xsid"));
    cookie.setPath("/");
    response.addCookie(cookie);
    response.sendRedirect(url(request) + "?home");
  }

  private void form(HttpServletRequest request, HttpServletResponse response, String message) throws IOException {
    String requestId = EbsDatabase.get().newXsid();
    synchronized (requestIds) {
      requestIds.add(requestId);
    }
    response.setContentType("text/html");
    response.getWriter().write("<html><body>" + (message == null ? "" : "<p>" + message + "</p>")
        + "<form action=\"" + url(request) + "\" method=\"post\">"
        + "<input type=\"hidden\" name=\"request_id\" value=\"" + requestId + "\">"
        + "<input name=\"username\"><input type=\"password\" name=\"password\"><input type=\"submit\"></form></body></html>");
  }

  private static String url(HttpServletRequest request) {
    return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getRequestURI();
  }
}
