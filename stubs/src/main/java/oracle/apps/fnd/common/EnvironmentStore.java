/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): a context's
 * environment; a name set on it wins, else the stand-in's setting of that name (APPL_TOP).
 */
package oracle.apps.fnd.common;

import java.util.HashMap;
import java.util.Map;

import xxas.stubs.EbsDatabase;

public class EnvironmentStore {

  private final Map<String, String> values = new HashMap<String, String>();

  public String getEnv(String name) {
    return values.containsKey(name) ? values.get(name) : EbsDatabase.get().setting(name);
  }

  public void setEnv(String name, String value) {
    values.put(name, value);
  }
}
