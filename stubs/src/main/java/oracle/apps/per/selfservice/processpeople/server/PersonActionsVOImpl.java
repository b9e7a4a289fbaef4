/*
 * Stand-in for Oracle E-Business Suite HR (not the real product): the person actions view object.
 */
package oracle.apps.per.selfservice.processpeople.server;

import oracle.jbo.RowSetIterator;

public class PersonActionsVOImpl {

  public RowSetIterator createRowSetIterator(String name) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }
}
