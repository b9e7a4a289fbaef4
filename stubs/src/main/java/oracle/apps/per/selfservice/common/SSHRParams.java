/*
 * Stand-in for Oracle E-Business Suite HR (not the real product): the SSHR parameters of a
 * transaction.
 */
package oracle.apps.per.selfservice.common;

import oracle.apps.fnd.framework.server.OADBTransaction;

public class SSHRParams {

  public SSHRParams(OADBTransaction transaction) {
  }
}
