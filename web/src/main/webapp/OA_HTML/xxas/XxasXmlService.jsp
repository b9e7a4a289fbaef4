<%@ page trimDirectiveWhitespaces="true" import="xxas.oracle.apps.xxas.com.ServiceManager" %><%
  // ServiceManager's XML service: the service's XML, or 401 when the caller is not authorised
  ServiceManager serviceManager = new ServiceManager();
  String xml = serviceManager.invokeXMLService(request, response);
  if (serviceManager.getMimeType() != null) {
    response.setContentType(serviceManager.getMimeType());
  }
  if (xml != null) {
    out.write(xml);
  }
%>
