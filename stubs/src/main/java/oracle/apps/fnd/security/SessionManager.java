/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): checks a user's
 * password against the EBS database stand-in's users.
 */
package oracle.apps.fnd.security;

import java.util.Map;

import oracle.apps.fnd.common.AppsContext;
import xxas.stubs.EbsDatabase;

public class SessionManager {

  public enum AuthStatusCode { VALID, INVALID }

  private final AppsContext context;

  public SessionManager(AppsContext context) {
    this.context = context;
  }

  public AuthStatusCode validateLogin(UserPwd userPwd) {
    Map<String, String> user = EbsDatabase.get().find("fnd_user", "user_name", userPwd.getUsername());
    if (user == null || !user.get("password").equals(userPwd.getPassword())) {
      context.getErrorStack().addMessage("FND_APPL_LOGIN_FAILED: " + userPwd.getUsername());
      return AuthStatusCode.INVALID;
    }
    return AuthStatusCode.VALID;
  }
}
