package xxas.oracle.apps.xxas.com;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility class.
 * Contains static methods that construct a fully qualified https://host.example/OA_HTML/a/ form
 * request URL and set cookie headers.
 */
public class XxasUtil
{
    /**
     * Utility method to generate a redirect URL. Build a redirect URL for forcing HTTP/HTTPS
     * 
     * @param pRequest  Servlet/JSP request
     * @return          Redirect URL
     */
    public static String getServerRedirectUrl(HttpServletRequest pRequest)
    {
        // Plain http or https as seen by this server; a Referer or X-Com-ApplaudSolutions-Host
        // value below can override it to https.
        final String serverProtocol = pRequest.getScheme();
        final String serverName;
        // With useHost=Y the Host header is used as sent, so it may already carry a port; the port
        // check below then skips adding another.
        if ("Y".equals(pRequest.getParameter("useHost"))) {
            serverName = pRequest.getHeader("Host");
        }
        else {
            serverName = pRequest.getServerName();
        }
        final int    serverPort     = pRequest.getServerPort();

        final StringBuffer retVal = new StringBuffer();
        // Only a value beginning with exactly "https" or "HTTPS" forces https; mixed case such as
        // "Https" falls through to the next check.
        if (pRequest.getHeader("Referer") != null  
            && 
            (pRequest.getHeader("Referer").indexOf("https") == 0 
            || pRequest.getHeader("Referer").indexOf("HTTPS") == 0))
        {         
            retVal.append("https").append("://").append(serverName);
        }
        else if (pRequest.getHeader("X-Com-ApplaudSolutions-Host")  != null  
            && 
            (pRequest.getHeader("X-Com-ApplaudSolutions-Host").indexOf("https") == 0 
            || pRequest.getHeader("X-Com-ApplaudSolutions-Host").indexOf("HTTPS") == 0))
        {         
            retVal.append("https").append("://").append(serverName);
        }
        else
        {         
            retVal.append(serverProtocol).append("://").append(serverName);
        }      
           
        // Ports 80 and 443 are left out, and so is any port when the host name already holds a
        // colon.
        if (serverPort != 80 && serverPort != 443 && (serverName.indexOf(":") == -1))       
        {
            retVal.append(":").append(serverPort); // Only display port on non-standard ports
        }
        retVal.append("/OA_HTML/a/");
        return retVal.toString();
    } // getServerRedirectUrl

	  // Sets the cookie on the parent domain unless the server name has more than three labels
	  public static void setSecureHeader(HttpServletRequest request, HttpServletResponse response,String cookieName, String encrData){
		    String domainToSet;
		    StringTokenizer domainTokens = new StringTokenizer(request.getServerName(),".");
		    // browsers keep a SameSite=None cookie only when it is Secure, also when TLS ends at a proxy
		    String securityHeader = "SameSite=None; Secure";
		    if(domainTokens.countTokens()> 3){
		      domainToSet = request.getServerName();
		    }else{
		      // Keeps the last two labels with a leading dot: "app.example.com" gives
		      // ".example.com". A name with fewer than two dots does not match and is used
		      // unchanged.
		      domainToSet = request.getServerName().replaceAll("(.*)\\.(.*)\\.(.*)", ".$2.$3");
		    }
		    response.setHeader(		    		
		    		"Set-Cookie","" + cookieName + "=" + encrData + ";"+"Domain=" + domainToSet +"; Path=/"
		    +"; "+securityHeader);
  		}

} //XxasUtil
