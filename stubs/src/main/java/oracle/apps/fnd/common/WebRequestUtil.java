/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): the request helpers
 * that make a WebAppsContext and find or set the ICX session cookie.
 */
package oracle.apps.fnd.common;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebRequestUtil {

  public static WebAppsContext createWebAppsContext(HttpServletRequest request, HttpServletResponse response) throws IOException {
    return new WebAppsContext();
  }

  /** A context on the request's valid ICX session; without one, on a new guest session. */
  public static WebAppsContext validateContext(HttpServletRequest request, HttpServletResponse response) throws IOException {
    WebAppsContext context = createWebAppsContext(request, response);
    String xsid = getSessionCookie(request, response, context);
    if (xsid == null || !context.validateSession(xsid)) {
      setGuestSession(request, response, context);
    }
    return context;
  }

  /** The ICX session of this request: the one set while serving it, else the request's cookie. */
  public static String getSessionCookie(HttpServletRequest request, HttpServletResponse response, WebAppsContext context) {
    Object set = request.getAttribute("ICX_SESSION_ID");
    if (set != null) {
      return set.toString();
    }
    Cookie[] cookies = request.getCookies();
    for (int i = 0; cookies != null && i < cookies.length; i++) {
      if (cookies[i].getName().equals(context.getSessionCookieName())) {
        return cookies[i].getValue();
      }
    }
    return null;
  }

  /** The profile ICX_SESSION_COOKIE_DOMAIN (NONE: the cookie names no domain). */
  public static String getSessionCookieDomain(HttpServletRequest request, WebAppsContext context) {
    return context.getProfileStore().getProfile("ICX_SESSION_COOKIE_DOMAIN");
  }

  /** Opens a GUEST session, puts the context on it and sets its cookie; returns its xsid. */
  public static String setGuestSession(HttpServletRequest request, HttpServletResponse response, WebAppsContext context) throws IOException {
    if (!context.createSession("GUEST", context.getLangCode(context.getProfileStore().getProfile("ICX_LANGUAGE")), null)) {
      return null;
    }
    String xsid = context.getSessionCookieValue();
    Cookie cookie = new Cookie(context.getSessionCookieName(), xsid);
    cookie.setPath("/");
    response.addCookie(cookie);
    URLTools.setRequestAttribute(request, "ICX_SESSION_ID", xsid);
    return xsid;
  }

  /** The state of the request's ICX session: VALID, EXPIRED or INVALID. */
  public static String checkContext(HttpServletRequest request, HttpServletResponse response, WebAppsContext context) {
    return context.checkSession(getSessionCookie(request, response, context));
  }
}
