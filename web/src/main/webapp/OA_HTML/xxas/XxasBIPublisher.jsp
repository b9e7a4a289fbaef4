<%@ page trimDirectiveWhitespaces="true" import="xxas.oracle.apps.xxas.com.BIPublisherManager" %><%
  // a BI Publisher document of the service's XML: PDF, XLS, HTML or RTF
  new BIPublisherManager().streamBIPublisherDoc(request, response);
%>
