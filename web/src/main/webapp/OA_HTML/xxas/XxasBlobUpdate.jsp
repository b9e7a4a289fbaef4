<%@ page trimDirectiveWhitespaces="true" import="xxas.oracle.apps.xxas.com.ServiceManager" %><%
  // ServiceManager's file upload (multipart, or pBase64Data): the XML that says what was stored
  ServiceManager serviceManager = new ServiceManager();
  String xml = serviceManager.invokeBlobUpdate(request, response);
  if (serviceManager.getMimeType() != null) {
    response.setContentType(serviceManager.getMimeType());
  }
  if (xml != null) {
    out.write(xml);
  }
%>
