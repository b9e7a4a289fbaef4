/*
 * Stand-in for Oracle E-Business Suite HR (not the real product): the SSHR "process people"
 * module: a person's actions (table per_person_actions) in its PersonActionsVO1, and the
 * result table of the action selected there.
 */
package oracle.apps.per.selfservice.processpeople.server;

import java.util.Hashtable;
import java.util.Map;

import oracle.apps.fnd.framework.server.OAApplicationModuleImpl;
import xxas.stubs.EbsDatabase;

public class ProcessPeopleAMImpl extends OAApplicationModuleImpl {

  private final PersonActionsVOImpl personActions = new PersonActionsVOImpl();

  public Object findViewObject(String name) {
    return "PersonActionsVO1".equals(name) ? personActions : null;
  }

  /** R11i form: the person's actions into PersonActionsVO1. */
  public Hashtable populateActionTables(Integer personId, String assignmentId, String a, String b) {
    return populateActionTables(personId, assignmentId, a, null, null, null, b);
  }

  /** R12 form: the person's actions into PersonActionsVO1. */
  public Hashtable populateActionTables(Integer personId, String assignmentId, String a, String show,
      String firmedPersonId, String firmedAssignmentId, String b) {
    personActions.clear();
    for (Map<String, String> action : EbsDatabase.get().table("per_person_actions")) {
      if (action.get("person_id").equals(personId.toString())) {
        personActions.add(action);
      }
    }
    Hashtable result = new Hashtable();
    result.put("ActionCount", Integer.valueOf(personActions.size()));
    return result;
  }

  /** The selected action: its function and prompt, and its effective date switch and assignment start. */
  public Hashtable processSelectedAction1(String personId, Boolean fromTable, String currentAction) {
    Hashtable result = new Hashtable();
    Map<String, String> selected = personActions.selected();
    if (selected != null) {
      result.put("SelFunctionName", selected.get("function_name"));
      result.put("SelFunctionPrompt", selected.get("prompt"));
      if ("Y".equals(selected.get("effective_date_switch"))) {
        result.put("EffectiveDateSwitch", "Y");
        result.put("AssignStartDate", new oracle.jbo.domain.Date(java.sql.Date.valueOf(selected.get("assignment_start"))));
      }
    }
    return result;
  }

  public String getDBDate() {
    return getOADBTransaction().getCurrentDBDate().stringValue();
  }
}
