/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): profile option
 * values from the EBS database stand-in.
 */
package oracle.apps.fnd.common;

import xxas.stubs.EbsDatabase;

public class ProfileStore {

  public String getProfile(String name) {
    return EbsDatabase.get().profile(name);
  }

  /** The value at the user's level; responsibility and application levels are not kept here. */
  public String getSpecificProfile(String name, String userId, String respId, String applId) {
    return EbsDatabase.get().profile(name, userId);
  }
}
