/*
 * Turns HTTP Basic credentials into an EBS login and returns the session cookie it yields. doGet
 * decodes the Authorization header and builds one HttpClient with one cookie store. appsLogin then
 * fetches the EBS login page and scrapes its form action and hidden request_id. oamLogin posts the
 * credentials to that action, follows the redirect and looks for the cookie named by the
 * icxSessionCookieName parameter. All three requests share the client, context and cookie store,
 * so cookies set by one response go out with the next request, and each step writes its progress
 * into the HTML page before failures are rethrown as OAException.
 */
package xxas.oracle.apps.xxas.com;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.common.WebAppsContext;
import oracle.apps.fnd.common.WebRequestUtil;
import oracle.apps.fnd.framework.OAException;
import oracle.apps.fnd.security.Base64;
import oracle.jdbc.OracleCallableStatement;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class XxasSsoLogin extends HttpServlet {
  /**
   * Charset declared for the HTML progress page that every request writes.
   */
  private static final String CONTENT_TYPE =
    "text/html; charset=windows-1252";

  /**
   * Adds nothing to the base servlet; calling super.init keeps getServletConfig working.
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

  /**
   * Runs the whole login in order: check parameters, decode credentials, build the shared client,
   * scrape the login page, then post the credentials. Any failure in the try block is printed to
   * the page and rethrown as an OAException, so SQLExceptions get the "SQL Error" prefix and
   * everything else the "Transport Error" prefix. The HttpClient is closed in finally whatever the
   * outcome.
   */
  public void doGet(HttpServletRequest request,
                    HttpServletResponse response) throws ServletException,
                                                         IOException {
    OracleCallableStatement stmt = null;
    CloseableHttpClient httpclient = null;
    response.setContentType(CONTENT_TYPE);
    PrintWriter out = response.getWriter();
    out.println("<html>");
    out.println("<head><title>Applaud SSO Authentication</title></head>");
    out.println("<body>");

    try {

      // Only the first value is used when the parameter is repeated; a missing or empty parameter
      // aborts before any network call.
      String[] icxSessionCookieName = request.getParameterValues("icxSessionCookieName");
      if(icxSessionCookieName == null || icxSessionCookieName.length == 0){
        throw new Exception("icxSessionCookieName parameter Missing");
      }
      out.println("<p> ICX Session Cookie Name : " + ServiceManager.removeSpecialCharacters(icxSessionCookieName[0]) + ". </p>");


      String authorizationHdr;
      String encodedCredentials;
      String userPass[];
      String username;
      String password;

      authorizationHdr =
          request.getHeader("Authorization");
      if (authorizationHdr == null) {
        throw new Exception("Authorization Header Missing");
      }
      out.println("<p> Authorization Header Found. </p>");

      // Assumes the scheme word plus one space takes six characters, so "Basic abc123" leaves
      // "abc123"; a header shorter than six characters throws StringIndexOutOfBoundsException,
      // which reaches the generic catch below.
      encodedCredentials =
          authorizationHdr.substring(6); // remove "basic " from the header

      String decodedCredentials = null;
      try {
        decodedCredentials =
            oracle.apps.fnd.security.Base64.decode(encodedCredentials);

      } catch (Exception e) {
        // Any decoding failure is rewrapped with the decoder's message and then wrapped again by
        // the outer catch.
        throw new Exception("Error decoding Authorization header = " +
                            e.getMessage());
      }


      // split at the first colon only, the password may contain colons
      userPass = decodedCredentials.split(":", 2);

      // With limit 2, "user:pa:ss" yields "user" and "pa:ss", while text with no colon yields a
      // single element and stops here.
      if (userPass.length != 2) {
        throw new Exception("Username:Password Decode Failed");
      }

      username = userPass[0];
      password = userPass[1];


      // Circular redirects are allowed, so a redirect chain that revisits a URL is followed
      // instead of failing with a circular-redirect error.
      RequestConfig globalConfig =
        RequestConfig.custom().setCookieSpec(CookieSpecs.DEFAULT).setCircularRedirectsAllowed(true).build();
      // The same store is the client default and the context store, so oamLogin can later read
      // from httpContext every cookie collected across all three requests.
      BasicCookieStore cookieStore = new BasicCookieStore();
      httpclient =
        HttpClients.custom().setDefaultCookieStore(cookieStore).setDefaultRequestConfig(globalConfig).build();
      HttpClientContext httpContext = HttpClientContext.create();
      httpContext.setCookieStore(cookieStore);


      // Index 0 holds the form action and index 1 the request id, and either may be null when the
      // page lacks the expected markup.
      String AppsLogin[] = appsLogin(out, httpclient, request, httpContext);
      out.println("<p> OAM URL : " + AppsLogin[0] + " </p>");
      out.println("<p> OAM Request Id : " + AppsLogin[1] + " </p>");


      // If either value is null, oamLogin is skipped and the page finishes without adding a cookie
      // and without an error.
      if ((AppsLogin[0] != null) && (AppsLogin[1] != null)) {
        Cookie sessionCookie =
          oamLogin(AppsLogin[0], AppsLogin[1], out, httpclient, username,
                   password, icxSessionCookieName[0], httpContext);
        // A null result means the POST and redirect completed but no cookie carried the requested
        // name, which is treated as rejected credentials.
        if (sessionCookie == null) {
          throw new Exception("Username & Password Validation Failed");
        }
        response.addCookie(sessionCookie);
      }

    } catch (SQLException exception) {
      //raise OA exception
      out.println("<p> SQL Error: </p>" + exception.getMessage());
      out.println("<p> e </p>" + exception);
      exception.printStackTrace();
      throw new OAException("SQL Error : " + exception.getMessage());
    } catch (Exception exception) {
      //raise OA exception
      out.println("<p> Authentication Error: </p>" + exception.getMessage());
      out.println("<p> e </p>" + exception);
      exception.printStackTrace();
      throw new OAException("Transport Error : " + exception.getMessage());
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
        if (httpclient != null) {
          httpclient.close();
        }
      } catch (SQLException exception) {
        //raise OA exception
        out.println("<p> SQL Error in closing Statement: </p>" +
                    exception.getMessage());
        out.println("<p> e </p>" + exception);
        exception.printStackTrace();
        throw new OAException("SQL Error in closing Statement : " +
                              exception.getMessage());
      }
    }
    out.println("</body></html>");
    out.close();
  }


  /**
   * Fetches the EBS login page with the shared client and scrapes two values from its HTML by
   * fixed substring matching, returning them as a two-element array. A non-200 final status or an
   * I/O failure is rethrown as OAException, and the response is always closed.
   */
  public String[] appsLogin(PrintWriter out,
                            CloseableHttpClient httpclient, HttpServletRequest request,
                            HttpClientContext httpContext) {
    out.println("<p> Requesting EBS Login Page... </p>");
    out.println("<p> Server Name : " + request.getServerName() + " </p>");
    out.println("<p> Server Port : " + request.getServerPort() + " </p>");
    out.println("<p> Server Scheme : " + request.getScheme() + " </p>");

    HttpHost target =
      new HttpHost(request.getServerName(), request.getServerPort(),
                   request.getScheme());
    String loginPage;
    try {
      // the EBS login page of this server, where profile XXAS_SSO_LOGIN_URL reaches it; not of the Host header
      WebAppsContext webAppsContext = WebRequestUtil.createWebAppsContext(request, null);
      // The host comes from profile XXAS_SSO_LOGIN_URL, not from the incoming request, so a
      // profile value V gives the URL V + "/OA_HTML/AppsLogin".
      loginPage = webAppsContext.getProfileStore().getProfile("XXAS_SSO_LOGIN_URL") + "/OA_HTML/AppsLogin";
      webAppsContext.releaseJDBCConnection();
    } catch (IOException exception) {
      throw new OAException("Transport Error : " + exception.getMessage());
    }
    HttpGet httpget =
      new HttpGet(loginPage);
    out.println(loginPage);
    String responseBody = "";
    CloseableHttpResponse httpResponse = null;
    out.println("before execute client");
    try {
      httpResponse = httpclient.execute(httpget, httpContext);
      out.println("after execute client");

      HttpEntity entity = httpResponse.getEntity();
      out.println("----------------------------------------");
      out.println(httpResponse.getStatusLine());
      Header[] h = httpResponse.getAllHeaders();
      // Every header except Set-Cookie is echoed, matched without regard to case, so cookie values
      // from the login page stay out of the HTML.
      for (int i = 0; i < h.length; i++)
        if (!"Set-Cookie".equalsIgnoreCase(h[i].getName()))
          out.println(h[i]);
      out.println("----------------------------------------");
      int statusCode = httpResponse.getStatusLine().getStatusCode();
      out.println("<p> statusCode: </p>" + statusCode);
      // GET redirects are followed by the client, so this is the status of the last response in
      // the chain; only 200 passes.
      if (statusCode != HttpStatus.SC_OK) {
        // This OAException is caught by the generic catch below and rethrown as "Others : Login
        // Failed To Load..." followed by the code.
        throw new OAException("Login Failed To Load" + statusCode);
      }
      if (entity != null) {
        responseBody = EntityUtils.toString(entity);
      }
    } catch (IOException exception) {
      //raise OA exception
      out.println("<p> Transport Error : </p>" + exception.getMessage());
      out.println("<p> e </p>" + exception);
      exception.printStackTrace();
      throw new OAException("Transport Error : " + exception.getMessage());
    } catch (Exception exception) {
      out.println("<p> Others : </p>" + exception.getMessage());
      out.println("<p> e </p>" + exception);
      exception.printStackTrace();
      throw new OAException("Others : " + exception.getMessage());
    } finally {
      try {
        if (httpResponse != null) {
          httpResponse.close();
        }
      } catch (IOException ioex) {
        throw new OAException("IOException Error in closing httpResponse: " +
                              ioex.getMessage());
      }
    }

    // extract the login form target and its hidden request id
    int actionStart = responseBody.indexOf("<form action=\"") + 14;
    int actionEnd = responseBody.indexOf("\"", actionStart);
    // Takes the text up to the next double quote, so action="X" yields X; a missing marker or
    // closing quote gives null.
    String action = actionStart < 14 || actionEnd < 0 ? null : responseBody.substring(actionStart, actionEnd);

    // The marker is 46 characters long, so an absent marker gives -1 + 46 = 45, which the check
    // below turns into null.
    int requestIdStart =
      responseBody.indexOf("<input type=\"hidden\" name=\"request_id\" value=\"") +
      46;
    int requestIdEnd = responseBody.indexOf("\"", requestIdStart);
    String requestId = requestIdStart < 46 || requestIdEnd < 0 ? null : responseBody.substring(requestIdStart, requestIdEnd);

    out.println("<p> Requesting EBS login page completed. </p>");


    // doGet reads the values in this fixed order, so index 0 must stay the action and index 1 the
    // request id.
    String AppsLogin[] = new String[2];
    AppsLogin[0] = action;
    AppsLogin[1] = requestId;
    return AppsLogin;
  }


  /**
   * Posts request_id, username and password to the scraped form action, then issues a GET to the
   * Location header of the reply. It returns the first cookie in the shared store whose name
   * equals icxSessionCookieName exactly, converted to a servlet cookie. It returns null when no
   * cookie matches. Any failure surfaces as an OAException, with nested messages such as "Others :
   * Redirect Location Not Found".
   */
  public Cookie oamLogin(String action, String requestId,
                         PrintWriter out,
                         CloseableHttpClient httpclient, String username,
                         String password, String icxSessionCookieName,
                         HttpClientContext httpContext) throws Exception {

    out.println("<p> Validating Username & Password... </p>");

    CloseableHttpResponse httpResponse = null;
    String responseBody = null;

    try {
      // Send the HTTP request
      out.println("before execute login");
      HttpPost httpost = new HttpPost(action);
      List <NameValuePair> nvps = new ArrayList <NameValuePair>();
      nvps.add(new BasicNameValuePair("request_id", requestId));
      nvps.add(new BasicNameValuePair("username", username));
      nvps.add(new BasicNameValuePair("password", password));
      // No charset is given, so HttpClient 4 encodes the form as ISO-8859-1.
      httpost.setEntity(new UrlEncodedFormEntity(nvps));
      out.println("before execute client");
      httpResponse = httpclient.execute(httpost, httpContext);
      out.println("after execute client");

      HttpEntity resEntity = httpResponse.getEntity();

      out.println("----------------------------------------");
      out.println(httpResponse.getStatusLine());
      Header[] h = httpResponse.getAllHeaders();
      for (int i = 0; i < h.length; i++)
        if (!"Set-Cookie".equalsIgnoreCase(h[i].getName()))
          out.println(h[i]);
      out.println("----------------------------------------");

      // The POST status is only printed; success is decided by the Location header and then by the
      // cookie lookup.
      int statusCode = httpResponse.getStatusLine().getStatusCode();
      out.println("<p> statusCode: </p>" + statusCode);

      if (resEntity != null) {
        responseBody = EntityUtils.toString(resEntity);
      }

      // Header lookup ignores case, so "Location" matches too; without it the method throws, and
      // the generic catch rewraps that as "Others : Redirect Location Not Found".
      Header locationHeader = httpResponse.getFirstHeader("location");
      if (locationHeader == null) {
        throw new OAException("Redirect Location Not Found");
      } else {
        out.println("locationHeader: " + locationHeader);
      }
      String redirectLocation;
      if (locationHeader != null) {
        redirectLocation = locationHeader.getValue();
        if (redirectLocation != null) {
          HttpGet redEntity = new HttpGet(redirectLocation);
          CloseableHttpResponse httpRedLocResponse = null;
          try {
            httpRedLocResponse = httpclient.execute(redEntity, httpContext);
            HttpEntity entityLocation = httpRedLocResponse.getEntity();

            out.println("----------------redirectLocation------------------------");
            out.println(httpRedLocResponse.getStatusLine());
            Header[] x = httpRedLocResponse.getAllHeaders();
            for (int i = 0; i < x.length; i++)
              if (!"Set-Cookie".equalsIgnoreCase(x[i].getName()))
                out.println(x[i]);
            out.println("----------------redirectLocation------------------------");


            // Reads the body to the end so the connection can be reused before the response is
            // closed.
            EntityUtils.consume(entityLocation);
            // The client follows further GET redirects itself, so this is the final status of the
            // chain and must be 200.
            statusCode =
                httpRedLocResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
              throw new OAException("Following Redirect Failed: " + statusCode);
            }
          } catch (IOException exception) {
            //raise OA exception
            throw new OAException("Transport Error: " + exception.getMessage());
          } catch (Exception exception) {
            out.println("<p> Others : </p>" + exception.getMessage());
            out.println("<p> e </p>" + exception);
            exception.printStackTrace();
            throw new OAException("Others : " + exception.getMessage());
          } finally {
            try {
              if (httpRedLocResponse != null) {
                httpRedLocResponse.close();
              }
            } catch (IOException ioex) {
              throw new OAException("IOException Error in closing httpRedLocResponse: " +
                                    ioex.getMessage());
            }
          }

          // The store now holds cookies from the login page, the POST and the whole redirect
          // chain.
          List <org.apache.http.cookie.Cookie> cookies =
            httpContext.getCookieStore().getCookies();
          out.println("<p> Present Cookies: </p>");
          for (int i = 0; i < cookies.size(); i++) {

            out.println("<p> cookies.get(i).getName(): " +
                        cookies.get(i).getName() + " </p>");
            out.println("<p> icxSessionCookieName: " + ServiceManager.removeSpecialCharacters(icxSessionCookieName) +
                        " </p>");

            // Matching is exact and case-sensitive, and the first match in store order wins.
            if (cookies.get(i).getName().equals(icxSessionCookieName)) {
              //Cookie exists
              out.println("<p> Validating Username & Password succeed! </p>");
              out.println("<p> cookies.get(i).getName(): " +
                          cookies.get(i).getName() + " </p>");
              // Only the name, value, comment, domain, path and version are copied; max-age stays
              // at the servlet default of -1, so the browser keeps the cookie only until it exits.
              Cookie sessionCookie =
                new Cookie(cookies.get(i).getName(), cookies.get(i).getValue());
              sessionCookie.setComment(cookies.get(i).getComment());
              sessionCookie.setDomain(cookies.get(i).getDomain());
              sessionCookie.setPath(cookies.get(i).getPath());
              sessionCookie.setVersion(cookies.get(i).getVersion());
              out.println("<p> cookies.get(i).getComment(): " +
                          cookies.get(i).getComment() + " </p>");
              out.println("<p> cookies.get(i).getDomain(): " +
                          cookies.get(i).getDomain() + " </p>");
              out.println("<p> cookies.get(i).getPath(): " +
                          cookies.get(i).getPath() + " </p>");
              out.println("<p> cookies.get(i).getVersion(): " +
                          cookies.get(i).getVersion() + " </p>");
              return sessionCookie;
            }
          }

        }
      }

    } catch (IOException exception) {
      //raise OA exception
      out.println("<p> Transport Error : </p>" + exception.getMessage());
      out.println("<p> e </p>" + exception);
      exception.printStackTrace();
      throw new OAException("Transport Error : " + exception.getMessage());
    } catch (Exception exception) {
      out.println("<p> Others : </p>" + exception.getMessage());
      out.println("<p> e </p>" + exception);
      exception.printStackTrace();
      throw new OAException("Others : " + exception.getMessage());
    } finally {
      try {
        if (httpResponse != null) {
          httpResponse.close();
        }
      } catch (IOException ioex) {
        throw new OAException("IOException Error in closing response: " +
                              ioex.getMessage());
      }
    }
    // Reached when the redirect succeeded but no cookie matched the requested name; doGet then
    // reports failed validation.
    return null;
  }

}
