/*
 * Stand-in for Oracle Application Framework (not the real product): a date value.
 */
package oracle.jbo.domain;

public class Date {

  private final java.sql.Date value;

  public Date(java.sql.Date value) {
    this.value = value;
  }

  public java.sql.Date dateValue() {
    return value;
  }

  /** The date as yyyy-mm-dd. */
  public String stringValue() {
    return value.toString();
  }
}
