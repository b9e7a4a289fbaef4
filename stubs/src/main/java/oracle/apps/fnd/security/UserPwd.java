/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): a user name and password.
 */
package oracle.apps.fnd.security;

public class UserPwd {

  private final String username;
  private final String password;

  public UserPwd(String username, String password) {
    this.username = username;
    this.password = password;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
