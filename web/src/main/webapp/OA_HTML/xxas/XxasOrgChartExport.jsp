<%@ page trimDirectiveWhitespaces="true" import="xxas.oracle.apps.xxas.com.OpenOfficeManager" %><%
  // the org chart export: the service's org chart as a .docx or .pptx
  new OpenOfficeManager().streamOpenOfficeDoc(request, response);
%>
