/*
 * Routes the user to another function rather than building a page. It reads the securing function,
 * target function, context type, responsibility and up to five key values from the request, and
 * checks data access through the application module. The target function's own parameter string
 * picks the real destination: pDestination comes first, then pCalledFrom, then the requested name.
 * The securing function's data object decides whether key 1 is a person or an assignment, and the
 * other id is looked up through the module. The context type then chooses how those ids reach the
 * destination: encrypted query parameters, session values, a prepared self-service action, a
 * talent profile context or a direct jump to a form.
 */
package xxas.oracle.apps.xxas.com.webui;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.apps.fnd.common.MessageToken;
import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.fnd.framework.OAApplicationModule;
import oracle.apps.fnd.framework.OAException;
import oracle.apps.fnd.framework.OAFwkConstants;
import oracle.apps.fnd.framework.webui.OAControllerImpl;
import oracle.apps.fnd.framework.webui.OAPageContext;
import oracle.apps.fnd.framework.webui.beans.OAWebBean;
import oracle.apps.fnd.framework.webui.beans.layout.OAPageLayoutBean;
import oracle.apps.fnd.functionSecurity.Function;
import oracle.apps.per.common.CommonUtils;
import oracle.apps.per.selfservice.processpeople.server.PersonActionsVOImpl;
import oracle.apps.pqh.selfservice.processpeople.webui.ActionsHelper;
import oracle.jbo.Row;
import oracle.jbo.RowSetIterator;
import oracle.jbo.domain.Date;

import xxas.oracle.apps.xxas.com.server.NavigationHelperAMImpl;

public class NavigationHelperCO extends OAControllerImpl
{
    public final static String RCS_ID = "$Header$";
    /**
     * Registers the header string with the framework's class version record when the class is
     * loaded.
     */
    public final static boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "xxas.oracle.apps.xxas.com.webui");

  /**
   * Layout and page setup logic for a region.
   * @param pageContext the current OA page context
   * @param webBean the web bean corresponding to the region
   */
  public void processRequest(OAPageContext pageContext, OAWebBean webBean)
  {
    super.processRequest(pageContext, webBean);

      if (pageContext.isLoggingEnabled(OAFwkConstants.PROCEDURE))
        {
          pageContext.writeDiagnostics(this, "processRequest: start", OAFwkConstants.PROCEDURE);
        }
      // All routing input comes from request parameters. pk1 to pk5 go to the access check as
      // given, and only pk1 is read again later, as a person id or an assignment id depending on
      // the securing function's data object.
      java.lang.String securingFunction = pageContext.getParameter("pSecuringFunction");
      java.lang.String navigateToFunction = pageContext.getParameter("pNavigateTo");
      java.lang.String contextType = pageContext.getParameter("pContextType");
      java.lang.String respKey = pageContext.getParameter("pRespKey");
      java.lang.String respApp = pageContext.getParameter("pRespApp");
      java.lang.String pk1 = pageContext.getParameter("pPrimaryKey1Value");
      java.lang.String pk2 = pageContext.getParameter("pPrimaryKey2Value");
      java.lang.String pk3 = pageContext.getParameter("pPrimaryKey3Value");
      java.lang.String pk4 = pageContext.getParameter("pPrimaryKey4Value");
      java.lang.String pk5 = pageContext.getParameter("pPrimaryKey5Value");

      if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
      {
        pageContext.writeDiagnostics(this, "processRequest: securingFunction: " + securingFunction, OAFwkConstants.STATEMENT);
        pageContext.writeDiagnostics(this, "processRequest: navigateToFunction: " + navigateToFunction, OAFwkConstants.STATEMENT);
        pageContext.writeDiagnostics(this, "processRequest: contextType: " + contextType, OAFwkConstants.STATEMENT);
        pageContext.writeDiagnostics(this, "processRequest: respKey: " + respKey, OAFwkConstants.STATEMENT);
        pageContext.writeDiagnostics(this, "processRequest: respApp: " + respApp, OAFwkConstants.STATEMENT);
        pageContext.writeDiagnostics(this, "processRequest: pk1: " + pk1, OAFwkConstants.STATEMENT);
        pageContext.writeDiagnostics(this, "processRequest: pk2: " + pk2, OAFwkConstants.STATEMENT);
        pageContext.writeDiagnostics(this, "processRequest: pk3: " + pk3, OAFwkConstants.STATEMENT);
        pageContext.writeDiagnostics(this, "processRequest: pk4: " + pk4, OAFwkConstants.STATEMENT);
        pageContext.writeDiagnostics(this, "processRequest: pk5: " + pk5, OAFwkConstants.STATEMENT);
      }

      // Both function names are required. A missing or empty one stops the request with an XXAS
      // message before the application module is touched, so no access check or navigation
      // happens.
      if (securingFunction == null || securingFunction.length() == 0)
      {
          if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
            {
              pageContext.writeDiagnostics(this, "processRequest: 5", OAFwkConstants.STATEMENT);
            }

        throw new OAException("XXAS", "XXAS_COM_NO_SEC_FUNC_ERR");
      }
      if (navigateToFunction == null || navigateToFunction.length() == 0)
      {
          if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
            {
              pageContext.writeDiagnostics(this, "processRequest: 10", OAFwkConstants.STATEMENT);
            }

        throw new OAException("XXAS", "XXAS_COM_NO_NAV_FUNC_ERR");
      }
      // Absent or unknown context types become NONE, which matches none of the branches below, so
      // the user is forwarded only with the target function's own parameters. The test ignores
      // case and keeps the caller's casing, so 'sshr' passes and is still matched later by the
      // case-insensitive branch tests.
      if (contextType == null || contextType.length() == 0)
      {
        // Default to NONE
        contextType = "NONE";
      }
      else if (!contextType.equalsIgnoreCase("NONE") && !contextType.equalsIgnoreCase("SSHRNAV") && !contextType.equalsIgnoreCase("SSHR") && !contextType.equalsIgnoreCase("TP") && !contextType.equalsIgnoreCase("PERWSHRG") && !contextType.equalsIgnoreCase("FORM") && !contextType.equalsIgnoreCase("OLM") && !contextType.equalsIgnoreCase("CUSTOM"))
      {
        contextType = "NONE";
      }

      // These stay null unless both responsibility parameters are given; when both are, each is
      // trimmed and upper-cased, so ' xxas_resp ' becomes 'XXAS_RESP'. Only the PERWSHRG and FORM
      // branches use them, inside the form destination string.
      java.lang.String respK = null;
      java.lang.String respA = null;

      if (respKey == null || respKey.length() <= 0 || respApp == null || respApp.length() <= 0 )
      {
      }
      else
      {
        respK = respKey.trim().toUpperCase();
        respA = respApp.trim().toUpperCase();
        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
          pageContext.writeDiagnostics(this, "processRequest: respKey: " + respK, OAFwkConstants.STATEMENT);
          pageContext.writeDiagnostics(this, "processRequest: respApp: " + respA, OAFwkConstants.STATEMENT);
        }
      }

      // Process any data security functions.  If the current user has sufficient data security access,
      // we will continue with the navigation.
      NavigationHelperAMImpl am = (NavigationHelperAMImpl) pageContext.getApplicationModule(webBean);

          if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
            {
              pageContext.writeDiagnostics(this, "processRequest: 15", OAFwkConstants.STATEMENT);
            }
      // Runs with the securing function and all five raw key values before any destination is
      // worked out, so it comes ahead of every lookup and forward below.
      am.checkAccess(securingFunction, pk1, pk2, pk3, pk4, pk5);

          if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
            {
              pageContext.writeDiagnostics(this, "processRequest: 20", OAFwkConstants.STATEMENT);
            }
      // Get the function details
      Function func = pageContext.getFunctionSecurity().getFunction(navigateToFunction);

          if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
            {
              pageContext.writeDiagnostics(this, "processRequest: 25", OAFwkConstants.STATEMENT);
            }

      HashMap funcParameters = getFunctionParameters(func);

      String funcDestination = (String) funcParameters.get("pDestination");
      String funcCalledFrom = (String) funcParameters.get("pCalledFrom");

          if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
            {
              pageContext.writeDiagnostics(this, "processRequest: funcDestination: " + funcDestination, OAFwkConstants.STATEMENT);
              pageContext.writeDiagnostics(this, "processRequest: funcCalledFrom: " + funcCalledFrom, OAFwkConstants.STATEMENT);
            }

      String finalNavigateToFunction = null;

      // Picks the destination in priority order. For parameters
      // 'pDestination=XX_A&pCalledFrom=XX_B' the result is XX_A. With only 'pCalledFrom=XX_B' it
      // is XX_B. With neither, or both empty, it is the requested pNavigateTo name.
      if (funcDestination != null && ! "".equals(funcDestination))
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 30", OAFwkConstants.STATEMENT);
              }
        finalNavigateToFunction = funcDestination;
      }
      else if (funcCalledFrom != null && ! "".equals(funcCalledFrom))
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 35", OAFwkConstants.STATEMENT);
              }
        finalNavigateToFunction = funcCalledFrom;
      }
      else
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 40", OAFwkConstants.STATEMENT);
              }
        finalNavigateToFunction = navigateToFunction;
      }

      if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
      {
        pageContext.writeDiagnostics(this, "processRequest: finalNavigateToFunction: " + finalNavigateToFunction, OAFwkConstants.STATEMENT);
      }
      // Copies every parameter of the target function except pDestination into qp, so pCalledFrom
      // and any other keys reach the destination. qp is the map passed to setForwardURL at the
      // end, and the context branches below add their own entries to it.
      Iterator i = funcParameters.keySet().iterator();

      com.sun.java.util.collections.HashMap qp = new com.sun.java.util.collections.HashMap();

          if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
          {
            pageContext.writeDiagnostics(this, "processRequest: 55", OAFwkConstants.STATEMENT);
          }
      while (i.hasNext())
      {
        String key = (String) i.next();

        if (! "pDestination".equals(key))
        {
                    qp.put(key, funcParameters.get(key));
        }
      }

          if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
          {
            pageContext.writeDiagnostics(this, "processRequest: 60", OAFwkConstants.STATEMENT);
          }
      // Determine which data object the securing function uses
      String dataObject = am.getObject(securingFunction);

      if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
      {
        pageContext.writeDiagnostics(this, "processRequest: dataObject: " + dataObject, OAFwkConstants.STATEMENT);
      }

      // Empty strings mark an id that was not resolved. Each branch below tests for both null and
      // empty before using an id, so unresolved ids make those branches skip and only the plain
      // forward remains.
      String personId = "";
      String assignmentId = "";

      if (dataObject != null && "XXAS_PER_ALL_PEOPLE_F".equalsIgnoreCase(dataObject))
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 70", OAFwkConstants.STATEMENT);
              }
        // Primary key 1 is the person id
        personId = pk1;
        // Get the assignment id for this person for the effective date
        assignmentId = am.getAssignmentId(personId);
      }
      else if (dataObject != null && "XXAS_PER_ALL_ASSIGNMENTS_F".equalsIgnoreCase(dataObject))
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 75", OAFwkConstants.STATEMENT);
              }
        // Primary key 1 is the assignment id
        assignmentId = pk1;
       // Get the person id for this assignment for the effective date
        personId = am.getPersonId(assignmentId);
      }

          if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: personId: " + personId, OAFwkConstants.STATEMENT);
                pageContext.writeDiagnostics(this, "processRequest: assignmentId: " + assignmentId, OAFwkConstants.STATEMENT);
              }

      // Each context branch requires the ids it passes on; when they are missing the branch is
      // skipped and the final forward still happens. SSHRNAV stores both ids in the session and
      // also sends them encrypted with a '{!!' prefix. The assignment goes under both
      // pAssignmentId and pAsgId, plus HR_RESET_HEADER=YES.
      if ("SSHRNAV".equalsIgnoreCase(contextType) && personId != null && ! "".equals(personId) && assignmentId != null && ! "".equals(assignmentId))
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 85", OAFwkConstants.STATEMENT);
              }
        pageContext.putSessionValue("pPersonId", personId);
        qp.put("pPersonId", "{!!" + pageContext.encrypt(personId));
        pageContext.putSessionValue("pAssignmentId", assignmentId);
        qp.put("pAssignmentId", "{!!" + pageContext.encrypt(assignmentId));
        qp.put("pAsgId", "{!!" + pageContext.encrypt(assignmentId));
        qp.put("HR_RESET_HEADER", "YES");

      }
      else if ("SSHR".equalsIgnoreCase(contextType) && personId != null && ! "".equals(personId) && assignmentId != null && ! "".equals(assignmentId))
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 90", OAFwkConstants.STATEMENT);
              }
        // Whether the instance is R11i
        boolean sshrR11i = am.isr11i();

        // Initialise the HR context
        am.initSSHRParams(personId, assignmentId);

            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
            {
              pageContext.writeDiagnostics(this, "processRequest: 95", OAFwkConstants.STATEMENT);
            }
        // The order matters. initSSHRParams prepares the context for this person and assignment,
        // and populateActions fills the action rows for them. setSelectedAction can only find the
        // target among those rows, and performSelectedAction acts on the row marked Y. If the
        // target is not an available action, setSelectedAction throws and the later steps do not
        // run.
        populateActions(sshrR11i, personId, assignmentId, pageContext);
        setSelectedAction(finalNavigateToFunction, pk1, pageContext);
        performSelectedAction(personId, assignmentId, pageContext);

            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 100", OAFwkConstants.STATEMENT);
              }
      }
      else if ("TP".equalsIgnoreCase(contextType) && personId != null && ! "".equals(personId))
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 105", OAFwkConstants.STATEMENT);
              }

        // Set the talent profile context
        am.setTalentProfileContext();
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 110", OAFwkConstants.STATEMENT);
              }
         // The talent profile destination gets the person id encrypted through the transaction
         // with the '__tm_person__' label, not through the page context. Unlike the other
         // branches, it carries no '{!!' prefix.
         qp.put("personId", am.getOADBTransaction().encrypt("__tm_person__", String.valueOf(personId)));

      }
      else if ("PERWSHRG".equalsIgnoreCase(contextType) && personId != null && ! "".equals(personId))
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 115", OAFwkConstants.STATEMENT);
              }
        String securityGroupName = am.getSecurityGroupName(dataObject, pk1);
        // Builds a form destination of colon-separated parts followed by form parameters. With
        // respA XXAS, respK XXAS_RESP, security group SG1, target XXAS_FORM and person 123 it
        // reads 'form:XXAS:XXAS_RESP:SG1:XXAS_FORM:P_PERSON_ID=123 P_EFFECTIVE_DATE=' plus the
        // module's effective date string.
        String formDest = "form:" + respA+":"+respK+":"+securityGroupName+":"+finalNavigateToFunction+":"+"P_PERSON_ID="+ personId + " P_EFFECTIVE_DATE=" +am.getEffectiveDateString();
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
                {
                pageContext.writeDiagnostics(this, "processRequest: formDest: " +formDest, OAFwkConstants.STATEMENT);
                }

        // Since we are forwarding directly to the form set up this window to indicate form is loaded.

        setFormsLoadedInNewWindow(pageContext);


        // The form is reached here, directly, rather than through the setForwardURL call at the
        // end of the method.
        pageContext.forwardImmediatelyToForm(formDest);
      }
      else if ("FORM".equalsIgnoreCase(contextType))
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 120", OAFwkConstants.STATEMENT);
              }
        // Assume only data secured with navigation to a form
        // destination.
        String securityGroupName =am.getSecurityGroupName(dataObject, pk1);
        // Same shape as the PERWSHRG destination but without form parameters, for example
        // 'form:XXAS:XXAS_RESP:SG1:XXAS_FORM'. No person or assignment is required here, and the
        // security group is looked up from dataObject and pk1 even when the data object matched
        // neither table.
        String formDest = "form:" + respA+":"+respK+":"+securityGroupName + ":" + finalNavigateToFunction;
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
                {
                    pageContext.writeDiagnostics(this, "processRequest: formDest: " + formDest, OAFwkConstants.STATEMENT);
                }

         // Since we are forwarding directly to the form set up this window to indicate form is loaded.

         setFormsLoadedInNewWindow(pageContext);

         pageContext.forwardImmediatelyToForm(formDest);
      }
      else if ("CUSTOM".equalsIgnoreCase(contextType) && personId != null && ! "".equals(personId) && assignmentId != null && ! "".equals(assignmentId))
      {

            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
                {
                  pageContext.writeDiagnostics(this, "processRequest: 125", OAFwkConstants.STATEMENT);
                }

        // Pass the person and assignment through the session
        pageContext.putSessionValue("PersonId", personId);
        // These session keys are PersonId and AssignmentId with no 'p' prefix, unlike SSHRNAV, so
        // a destination must read these exact names. Nothing is added to the query parameters in
        // this branch.
        pageContext.putSessionValue("AssignmentId", assignmentId);

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
          {
            pageContext.writeDiagnostics(this, "processRequest: 130", OAFwkConstants.STATEMENT);
          }
      }
      else if ("OLM".equalsIgnoreCase(contextType) && personId != null && ! "".equals(personId))
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 135", OAFwkConstants.STATEMENT);
              }
        // Only the person is needed here, passed through the session under pMgrPickedPersonId; the
        // assignment id is not checked.
        pageContext.putSessionValue("pMgrPickedPersonId", personId);
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "processRequest: 140", OAFwkConstants.STATEMENT);
              }
      }

      if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
      {
        pageContext.writeDiagnostics(this, "processRequest: finish", OAFwkConstants.STATEMENT);
      }

        // Reached after every branch that returns normally, including NONE. Each such path
        // forwards to the chosen destination with qp as its query parameters.
        pageContext.setForwardURL(finalNavigateToFunction, (byte) 0, null, qp, false, "N", (byte) 99);
  }


  /**
   * Procedure to handle form submissions for form elements in
   * a region.
   * @param pageContext the current OA page context
   * @param webBean the web bean corresponding to the region
   */
  public void processFormRequest(OAPageContext pageContext, OAWebBean webBean)
  {
      // Nothing is handled on submit; all routing is done in processRequest.
      super.processFormRequest(pageContext, webBean);


  }


  /**
   * Parses a function parameter string of '&'-separated key=value pairs into a map, and returns an
   * empty map for a null function or an empty string, never null. For 'a=1 & b' it returns a=1 and
   * b with an empty value, because each pair is trimmed and a key with no '=' gets "". Only the
   * text between the first and second '=' is kept, so 'c=1=2' stores c=1. A repeated key keeps its
   * last value.
   */
  private static HashMap getFunctionParameters(Function func)
  {
    HashMap params = new HashMap();

    if (func != null)
    {
      java.lang.String paramStr  = func.getParameters();

      if (paramStr != null && ! "".equals(paramStr))
      {
        paramStr = paramStr.trim();

        String[] pairs = paramStr.split("&");

        for (int i = 0; i < pairs.length; i++)
        {
          // An empty pair, as from 'a=1&&b=2', splits into a single empty element, so it is stored
          // under the empty key with an empty value.
          String[] elements = pairs[i].trim().split("=");

          if (elements != null && elements.length > 0)
          {
            String key = elements[0];
            String value = "";

            if (elements.length > 1)
            {
              value = elements[1];
            }
            params.put(key, value);
          }
        }
      }
    }

    return params;
  }


  /**
   * Fills the self-service action rows for a person and assignment by calling populateActionTables
   * on the nested ProcessPeopleAMActions module through invokeMethod. The argument list depends on
   * the release flag. On R11i it passes four values. Otherwise it passes seven, adding the 'show'
   * flag and the '{!!'-prefixed encrypted person and assignment ids. The types array must match
   * the values position for position, because it selects the method signature.
   */
  private void populateActions(boolean sshrR11i, String personId, String assignmentId, OAPageContext pageContext )
  {

    OAApplicationModule processPeopleAM = (OAApplicationModule) pageContext.getRootApplicationModule().findApplicationModule(
    "ProcessPeopleAMActions");


        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
          pageContext.writeDiagnostics(this, "populateActions: 5", OAFwkConstants.STATEMENT);
        }

    // Call populateActionTables to populate the table of applicable functions
    Integer validPersonId = new Integer(personId);
    // The person id must parse as a whole number for the Integer conversion above; otherwise a
    // NumberFormatException ends the request before any action rows are filled.
    String populateActionsInfo = "show";
    java.io.Serializable[] contextParams;
    Hashtable actionsResultTable;
    String encryptedPersonId = "{!!" + pageContext.encrypt(personId);
    String encryptedAssignmentId = "{!!" + pageContext.encrypt(assignmentId);

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
            pageContext.writeDiagnostics(this, "populateActions: 10", OAFwkConstants.STATEMENT);
        }

      if (sshrR11i)
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
            {
                pageContext.writeDiagnostics(this, "populateActions: 15", OAFwkConstants.STATEMENT);
            }
        // Set Values for Initialisation before processing Actions
        contextParams = new java.io.Serializable[]{ validPersonId, assignmentId, null, null};
        // Matches contextParams position by position: Integer person id, then three Strings. The
        // two trailing nulls still need their declared String types.
        Class [] contextParamTypes =  new Class[]{ Integer.class, String.class, String.class, String.class };

            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "populateActions: 20", OAFwkConstants.STATEMENT);
              }
        actionsResultTable = (Hashtable) processPeopleAM.invokeMethod("populateActionTables", contextParams, contextParamTypes);
      }
      else
      {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "populateActions: 25", OAFwkConstants.STATEMENT);
              }
        // Set Values for Initialisation before processing Actions

        contextParams = new java.io.Serializable[]{ validPersonId, assignmentId, null,
          populateActionsInfo,
          encryptedPersonId,
          encryptedAssignmentId,
          null};
        // After the Integer person id come six String slots: assignment id, null, 'show',
        // encrypted person id, encrypted assignment id and null, in that order.
        Class [] contextParamTypes =  new Class[]{
            Integer.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class
          };

            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
            {
                pageContext.writeDiagnostics(this, "populateActions: 30", OAFwkConstants.STATEMENT);
            }
        actionsResultTable = (Hashtable) processPeopleAM.invokeMethod("populateActionTables", contextParams, contextParamTypes);
      }

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
            pageContext.writeDiagnostics(this, "populateActions: finish", OAFwkConstants.STATEMENT);
        }

  }

  /**
   * Sets ActionSelection to Y on each row whose FunctionName equals the target and to N on every
   * other row; the match is exact and case-sensitive, unlike the context type test. A separate
   * named iterator walks the rows, so the view object's own current row is not moved. If no row
   * matched, it throws XXAS_COM_ACT_NOT_AVAIL_ERR with the function name and pk1 as tokens, which
   * stops processRequest before performSelectedAction.
   */
  private void setSelectedAction(String navigateToFunction, String pk1, OAPageContext pageContext)
  {
    PersonActionsVOImpl vo =
      (PersonActionsVOImpl)pageContext.getRootApplicationModule().findApplicationModule(
          "ProcessPeopleAMActions").findViewObject("PersonActionsVO1");

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
            pageContext.writeDiagnostics(this, "setSelectedAction: 5", OAFwkConstants.STATEMENT);
        }
      RowSetIterator it = vo.createRowSetIterator("setSelectionIter");

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
            pageContext.writeDiagnostics(this, "setSelectedAction: 10", OAFwkConstants.STATEMENT);
        }
      // Places the new iterator before the first row so the loop visits every row of the view
      // object.
      it.reset();

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
            pageContext.writeDiagnostics(this, "setSelectedAction: 15", OAFwkConstants.STATEMENT);
        }

      boolean selectedCorrectFunction = false;

      // Mark only the action matching the target function as selected
      while (it.hasNext())
      {
        Row row = it.next();

        String action = (String)row.getAttribute("FunctionName");

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
            {
              pageContext.writeDiagnostics(this, "setSelectedAction: function: " + navigateToFunction, OAFwkConstants.STATEMENT);
            }
        pageContext.writeDiagnostics(this, "setSelectedAction: action: " + action , OAFwkConstants.STATEMENT);

        if (action.equals(navigateToFunction))
        {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "setSelectedAction: 20", OAFwkConstants.STATEMENT);
              }
          row.setAttribute("ActionSelection", "Y");
          selectedCorrectFunction = true;
        }
        else
        {
          row.setAttribute("ActionSelection", "N");
        }
      }

      if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
          pageContext.writeDiagnostics(this, "setSelectedAction: 25", OAFwkConstants.STATEMENT);
        }
      // Closed before the possible throw below, so the named iterator is released whether or not a
      // match was found.
      it.closeRowSetIterator();

        if (!selectedCorrectFunction)
        {
            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "setSelectedAction: 30", OAFwkConstants.STATEMENT);
              }

          MessageToken[] tokens = new MessageToken[2];
          tokens[0] = new MessageToken("FUNCTION_NAME", navigateToFunction);
          tokens[1] = new MessageToken("PK1", pk1);

          throw new OAException("XXAS", "XXAS_COM_ACT_NOT_AVAIL_ERR", tokens);
        }

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
            pageContext.writeDiagnostics(this, "setSelectedAction: finish", OAFwkConstants.STATEMENT);
        }
  }

  /**
   * Runs the action that setSelectedAction marked. It first places EffectiveDateMsgs=Y and
   * CurrentAction=TableGoButton in the transaction. It then calls processSelectedAction1 on the
   * nested module with the person id, TRUE and that action name. The returned table decides the
   * path: EffectiveDateSwitch sends the user to the effective date page; otherwise the action is
   * performed through ActionsHelper.
   */
  private void performSelectedAction(String personId, String assignmentId, OAPageContext pageContext )
  {

    OAApplicationModule processPeopleAM = (OAApplicationModule) pageContext.getRootApplicationModule().findApplicationModule(
    "ProcessPeopleAMActions");


    //Passing value in transaction
    pageContext.putTransactionValue("EffectiveDateMsgs", "Y");

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
        pageContext.writeDiagnostics(this, "performSelectedAction: 5", OAFwkConstants.STATEMENT);
        }

        // Perform selected action

    String currentAction = "TableGoButton";
    pageContext.putTransactionValue("CurrentAction", currentAction);

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
        pageContext.writeDiagnostics(this, "performSelectedAction: 10", OAFwkConstants.STATEMENT);
        }
    java.io.Serializable[] paramsSS =  new java.io.Serializable[]{personId, Boolean.TRUE, currentAction};
    // Call the processSelectedAction1 method
    Class [] paramTypeSS =  new Class[]{String.class, Boolean.class, String.class};

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
        pageContext.writeDiagnostics(this, "performSelectedAction: 15", OAFwkConstants.STATEMENT);
        }

    Hashtable processActionsResultTable = null;
    java.lang.String effDateSwitch = null;

    processActionsResultTable = (Hashtable) processPeopleAM.invokeMethod("processSelectedAction1", paramsSS, paramTypeSS);
    effDateSwitch = (String)processActionsResultTable.get("EffectiveDateSwitch");

        if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
        {
            pageContext.writeDiagnostics(this, "performSelectedAction: 20", OAFwkConstants.STATEMENT );
            pageContext.writeDiagnostics(this, "effDateSwitch: " + effDateSwitch, OAFwkConstants.STATEMENT );
        }

    // A returned function prompt is saved through CommonUtils before either path is taken, so it
    // is kept whichever way the action continues.
    String selFuncPrompt = (String)processActionsResultTable.get("SelFunctionPrompt");
    if (selFuncPrompt !=null)
    {
        CommonUtils.saveSelectedFuncPrompt(pageContext, selFuncPrompt);
    }

    // Any non-null switch value takes this path. The result must then also hold AssignStartDate as
    // a Date, because its string form is sent encrypted as pAssignStartDate.
    if (effDateSwitch != null)
    {
        // go to effective date page
        Date assignStartDate = (Date)processActionsResultTable.get("AssignStartDate");
        String assignStartDateString = assignStartDate.stringValue();
        com.sun.java.util.collections.HashMap params = new com.sun.java.util.collections.HashMap ();
        // Get person Id
        params.put ("pPersonId", "{!!" + pageContext.encrypt(personId));
        // get AssignmentId
        params.put ("pAssignmentId", "{!!"+ pageContext.encrypt(assignmentId));
        // get Assignment Start Date
        params.put ("pAssignStartDate", "{!!" + pageContext.encrypt(assignStartDateString));
        // This forward targets the PQH_SS_EFFDATE page with the encrypted person, assignment and
        // start date, not the destination chosen in processRequest.
        pageContext.forwardImmediately("PQH_SS_EFFDATE", (byte) 2, null, params, false, "N");
    }
    else
    {
        // Without an effective date switch, the action is performed with called-from value E and
        // the database date returned by getDBDate on the nested module.
        String pCalledFrom = "E";
        String dbDate = (String) processPeopleAM.invokeMethod("getDBDate");

            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "performSelectedAction: finish", OAFwkConstants.STATEMENT );
              }

        ActionsHelper.performAction(pageContext, processActionsResultTable, pCalledFrom, dbDate);

            if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
              {
                pageContext.writeDiagnostics(this, "performSelectedAction: 899", OAFwkConstants.STATEMENT );
              }
    }
  }

  /**
   * Replaces both the browser window title and the page title with the XXAS_COM_LOADED message,
   * fetched without tokens. The two form branches call it just before they forward to a form.
   */
  private void setFormsLoadedInNewWindow(OAPageContext pageContext )
  {
      if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
      {
          pageContext.writeDiagnostics(this, "setFormsLoadedInNewWindow: 5", OAFwkConstants.STATEMENT);
      }

      OAPageLayoutBean pageLayoutBean = pageContext.getPageLayoutBean();

      String windowTitle = pageContext.getMessage("XXAS","XXAS_COM_LOADED",null);

      pageLayoutBean.setWindowTitle(windowTitle);

      pageLayoutBean.setTitle(windowTitle);

      if (pageContext.isLoggingEnabled(OAFwkConstants.STATEMENT))
      {
          pageContext.writeDiagnostics(this, "setFormsLoadedInNewWindow: 899", OAFwkConstants.STATEMENT);
      }
  }
}
