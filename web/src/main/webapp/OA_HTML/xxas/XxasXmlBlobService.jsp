<%@ page trimDirectiveWhitespaces="true" import="xxas.oracle.apps.xxas.com.ServiceManager" %><%
  // ServiceManager's XML-as-BLOB service: the service's XML bytes, or the authentication error
  ServiceManager serviceManager = new ServiceManager();
  byte[] data = serviceManager.invokeXMLBlobService(request, response);
  if (serviceManager.getMimeType() != null) {
    response.setContentType(serviceManager.getMimeType());
  }
  if (data != null) {
    response.getOutputStream().write(data);
  }
%>
