/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): the messages an
 * AppsContext collected.
 */
package oracle.apps.fnd.common;

public class ErrorStack {

  private final StringBuilder messages = new StringBuilder();

  public void addMessage(String message) {
    messages.append(messages.length() > 0 ? "; " : "").append(message);
  }

  public String getAllMessages() {
    return messages.toString();
  }
}
