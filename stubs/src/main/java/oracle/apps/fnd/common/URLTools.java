/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): request helpers.
 */
package oracle.apps.fnd.common;

import javax.servlet.http.HttpServletRequest;

public class URLTools {

  public static void setRequestAttribute(HttpServletRequest request, String name, String value) {
    request.setAttribute(name, value);
  }
}
