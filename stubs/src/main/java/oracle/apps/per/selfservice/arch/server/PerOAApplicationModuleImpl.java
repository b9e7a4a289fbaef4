/*
 * Stand-in for Oracle E-Business Suite HR (not the real product): the HR self-service
 * application module base: the person context in the transaction, and the nested
 * ProcessPeopleAMActions module of the SSHR actions.
 */
package oracle.apps.per.selfservice.arch.server;

import java.util.Hashtable;
import java.util.Map;

import oracle.apps.fnd.framework.OAApplicationModule;
import oracle.apps.fnd.framework.server.OAApplicationModuleImpl;
import oracle.apps.per.selfservice.processpeople.server.ProcessPeopleAMImpl;

public class PerOAApplicationModuleImpl extends OAApplicationModuleImpl {

  private ProcessPeopleAMImpl processPeople;

  public void initPersonContext(String personId, String assignmentId, String effectiveDate, boolean reset) {
    getOADBTransaction().putValue("PersonId", personId);
    getOADBTransaction().putValue("AssignmentId", assignmentId);
    getOADBTransaction().putValue("EffectiveDate", effectiveDate);
  }

  public void initializeWebValues(Hashtable values) {
    for (Object entry : values.entrySet()) {
      getOADBTransaction().putValue((String) ((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
    }
  }

  public OAApplicationModule findApplicationModule(String name) {
    if (!"ProcessPeopleAMActions".equals(name)) {
      return null;
    }
    if (processPeople == null) {
      processPeople = new ProcessPeopleAMImpl();
      processPeople.setOADBTransaction(getOADBTransaction());
    }
    return processPeople;
  }
}
