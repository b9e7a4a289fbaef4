/*
 * Stand-in for the Oracle E-Business Suite database (not the real product): a connection, a
 * java.lang.reflect.Proxy of the real ojdbc11 OracleConnection interface. Its statements are
 * EbsCall proxies. It carries the session user of the EBS context that handed it out, as
 * fnd_global does for a real APPS connection.
 */
package xxas.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

import oracle.jdbc.internal.Monitor;

public class EbsConnection implements InvocationHandler {

  private final Connection proxy;
  private final Monitor.CloseableLock lock = Monitor.newDefaultLock();
  private boolean closed;
  /** The user whose session this connection serves (fnd_global.user_name), or null. */
  private String userName;

  private EbsConnection() {
    proxy = (Connection) Proxy.newProxyInstance(EbsConnection.class.getClassLoader(),
        new Class<?>[] {oracle.jdbc.internal.OracleConnection.class}, this);
  }

  public static Connection create() {
    return new EbsConnection().proxy;
  }

  /** The stand-in behind a connection of this stand-in. */
  public static EbsConnection of(Connection connection) {
    return (EbsConnection) Proxy.getInvocationHandler(connection);
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public Object invoke(Object self, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    switch (name) {
      case "prepareCall":
        return EbsCall.create(this, (String) args[0]);
      case "setAutoCommit":
      case "commit":
      case "rollback":
        return null;
      case "close":
        closed = true;
        return null;
      case "isClosed":
        return closed;
      case "physicalConnectionWithin":
        return proxy;
      case "getMonitorLock":
        return lock;
      case "acquireCloseableLock":
        lock.lock();
        return lock;
      case "createBlobDBAccess":
        return EbsLobs.blobAccess();
      case "createClobDBAccess":
        return EbsLobs.clobAccess();
      case "unwrap":
        return proxy;
      case "isWrapperFor":
        return ((Class<?>) args[0]).isInstance(proxy);
      case "hashCode":
        return System.identityHashCode(proxy);
      case "equals":
        return self == args[0];
      case "toString":
        return "EBS database stand-in connection" + (userName == null ? "" : " of " + userName);
      default:
        throw new UnsupportedOperationException("EBS database stand-in: Connection." + name);
    }
  }
}
