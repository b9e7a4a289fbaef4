/*
 * Stand-in for Oracle Application Framework (not the real product): an OA error, a plain
 * message or an application's message name with tokens.
 */
package oracle.apps.fnd.framework;

import oracle.apps.fnd.common.MessageToken;

public class OAException extends RuntimeException {

  private final String applicationShortName;
  private final String messageName;
  private final MessageToken[] tokens;

  public OAException(String message) {
    super(message);
    this.applicationShortName = null;
    this.messageName = null;
    this.tokens = null;
  }

  public OAException(String applicationShortName, String messageName) {
    this(applicationShortName, messageName, null);
  }

  public OAException(String applicationShortName, String messageName, MessageToken[] tokens) {
    super(applicationShortName + ":" + messageName);
    this.applicationShortName = applicationShortName;
    this.messageName = messageName;
    this.tokens = tokens;
  }

  public static OAException wrapperException(Exception e) {
    return e instanceof OAException ? (OAException) e : new OAException(e.toString());
  }

  public String getApplicationShortName() {
    return applicationShortName;
  }

  public String getMessageName() {
    return messageName;
  }

  public MessageToken[] getTokens() {
    return tokens;
  }
}
