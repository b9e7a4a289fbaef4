/*
 * Stand-in for Oracle Application Framework (not the real product): an application module.
 */
package oracle.apps.fnd.framework;

import java.io.Serializable;

public interface OAApplicationModule {

  OAApplicationModule findApplicationModule(String name);

  Object findViewObject(String name);

  Serializable invokeMethod(String methodName);

  Serializable invokeMethod(String methodName, Serializable[] params, Class[] paramTypes);
}
