/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): a message token and
 * the value that fills it.
 */
package oracle.apps.fnd.common;

public class MessageToken {

  private final String name;
  private final String value;

  public MessageToken(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
