<%@ page trimDirectiveWhitespaces="true" import="xxas.oracle.apps.xxas.com.ServiceManager" %><%
  // ServiceManager's file download: the stored bytes with their type, name, disposition and length
  ServiceManager serviceManager = new ServiceManager();
  byte[] data = serviceManager.invokeBlobQuery(request, response);
  if (data != null) {
    response.setContentType(serviceManager.getMimeType());
    response.setHeader("Content-Disposition", serviceManager.getInlineOrAttachment() + "; filename=\"" + serviceManager.getFileName() + "\"");
    response.setContentLength(serviceManager.getContentLength().intValue());
    response.getOutputStream().write(data);
  }
%>
