/*
 * Stand-in for Oracle E-Business Suite HR (not the real product): the HR self-service application module base.
 */
package oracle.apps.per.selfservice.arch.server;

import java.util.Hashtable;

import oracle.apps.fnd.framework.server.OAApplicationModuleImpl;

public class PerOAApplicationModuleImpl extends OAApplicationModuleImpl {

  public void initPersonContext(String personId, String assignmentId, String effectiveDate, boolean reset) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public void initializeWebValues(Hashtable values) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }
}
