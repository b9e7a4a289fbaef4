<%@ page trimDirectiveWhitespaces="true" import="oracle.apps.fnd.common.AppsContext,oracle.apps.fnd.common.WebRequestUtil,xxas.oracle.apps.xxas.com.TemplateMerger" %><%
  // a payroll report PDF: the report code's handler, on the parameters (its payroll action or report id)
  AppsContext context = WebRequestUtil.validateContext(request, response);
  response.setContentType("application/pdf");
  new TemplateMerger().processTemplate(context, response, request.getParameter("reportCode"), request.getParameter("parameters"));
%>
