/*
 * Stand-in for Oracle Application Framework (not the real product): an application module's implementation.
 */
package oracle.apps.fnd.framework.server;

import java.io.Serializable;

import oracle.apps.fnd.framework.OAApplicationModule;

public class OAApplicationModuleImpl implements OAApplicationModule {

  public OADBTransaction getOADBTransaction() {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public OAApplicationModule findApplicationModule(String name) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public Object findViewObject(String name) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public Serializable invokeMethod(String methodName) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  public Serializable invokeMethod(String methodName, Serializable[] params, Class[] paramTypes) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }

  /** Stands for the BC4J tester. */
  public static void launchTester(String packageName, String configName) {
    throw new UnsupportedOperationException("OA Framework stand-in: jobs 20-21 (issue 7)");
  }
}
