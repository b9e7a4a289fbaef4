/*
 * Stand-in for Oracle Application Framework (not the real product): an application module's
 * implementation: its transaction, its methods invoked by name, and the BC4J tester.
 */
package oracle.apps.fnd.framework.server;

import java.io.Serializable;

import oracle.apps.fnd.common.WebAppsContext;
import oracle.apps.fnd.framework.OAApplicationModule;
import oracle.apps.fnd.framework.OAException;

public class OAApplicationModuleImpl implements OAApplicationModule {

  private OADBTransaction transaction;

  public OADBTransaction getOADBTransaction() {
    return transaction;
  }

  /** The OA page runtime hands the module its transaction. */
  public void setOADBTransaction(OADBTransaction transaction) {
    this.transaction = transaction;
  }

  /** A nested application module of this one; this module declares none. */
  public OAApplicationModule findApplicationModule(String name) {
    return null;
  }

  /** A view object of this module; this module declares none. */
  public Object findViewObject(String name) {
    return null;
  }

  public Serializable invokeMethod(String methodName) {
    return invokeMethod(methodName, new Serializable[0], new Class[0]);
  }

  public Serializable invokeMethod(String methodName, Serializable[] params, Class[] paramTypes) {
    try {
      return (Serializable) getClass().getMethod(methodName, paramTypes).invoke(this, (Object[]) params);
    } catch (java.lang.reflect.InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : OAException.wrapperException((Exception) e.getCause());
    } catch (Exception e) {
      throw OAException.wrapperException(e);
    }
  }

  /**
   * Stands for the BC4J tester: creates the module that the configuration (its name and "Local")
   * names in the package, on a transaction of a new EBS context, and prints what it is.
   */
  public static void launchTester(String packageName, String configName) {
    String moduleName = configName.replaceAll("Local$", "");
    try {
      OAApplicationModuleImpl module = (OAApplicationModuleImpl) Class.forName(packageName + "." + moduleName + "Impl")
          .getDeclaredConstructor().newInstance();
      module.setOADBTransaction(new OADBTransaction(new WebAppsContext()));
      System.out.println("BC4J tester: configuration " + configName + " of " + packageName + "." + moduleName);
      System.out.println("  application module " + module.getClass().getName() + " (" + module.getClass().getSuperclass().getName() + ")");
      System.out.println("  transaction on " + module.getOADBTransaction().getAppsContext().getJDBCConnection()
          + ", database date " + module.getOADBTransaction().getCurrentDBDate().stringValue());
      module.getOADBTransaction().getAppsContext().releaseJDBCConnection();
    } catch (ReflectiveOperationException e) {
      throw OAException.wrapperException(e);
    }
  }
}
