/*
 * Stand-in for Oracle E-Business Suite HR (not the real product): the SSHR parameters of a
 * transaction.
 */
package oracle.apps.per.selfservice.common;

import oracle.apps.fnd.framework.server.OADBTransaction;

public class SSHRParams {

  private final OADBTransaction transaction;

  public SSHRParams(OADBTransaction transaction) {
    this.transaction = transaction;
  }
}
