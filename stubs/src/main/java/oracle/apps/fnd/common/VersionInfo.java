/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): the class version
 * registry; it records nothing.
 */
package oracle.apps.fnd.common;

public class VersionInfo {

  public static boolean recordClassVersion(String rcsId, String packageName) {
    return true;
  }
}
