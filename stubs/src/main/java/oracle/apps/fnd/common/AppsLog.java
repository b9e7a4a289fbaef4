/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): the FND log.
 * Writes a message to standard error when its level is at least the setting ebs.log.level.
 */
package oracle.apps.fnd.common;

import xxas.stubs.EbsDatabase;

public class AppsLog {

  public static final int STATEMENT = 1;
  public static final int PROCEDURE = 2;
  public static final int EXCEPTION = 4;

  public boolean isEnabled(int level) {
    return level >= Integer.parseInt(EbsDatabase.get().setting("ebs.log.level"));
  }

  public void write(String module, String message, int level) {
    if (isEnabled(level)) {
      System.err.println("[AppsLog " + level + "] " + module + ": " + message);
    }
  }

  public void write(String module, Exception e, int level) {
    write(module, String.valueOf(e), level);
  }
}
