/*
 * Stand-in for the Oracle E-Business Suite database (not the real product): a statement, a
 * java.lang.reflect.Proxy of the real ojdbc11 OracleCallableStatement interface. It keeps the
 * in parameters set and the out parameters registered; execute() hands it to EbsProcedures,
 * which answers the PL/SQL block or SQL statement by its procedure or table name.
 */
package xxas.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.jdbc.OracleCallableStatement;

public class EbsCall implements InvocationHandler {

  final EbsConnection connection;
  final String sql;
  private final Map<Integer, Object> values = new HashMap<Integer, Object>();
  private boolean closed;

  private EbsCall(EbsConnection connection, String sql) {
    this.connection = connection;
    this.sql = sql;
  }

  static OracleCallableStatement create(EbsConnection connection, String sql) {
    return (OracleCallableStatement) Proxy.newProxyInstance(EbsCall.class.getClassLoader(),
        new Class<?>[] {OracleCallableStatement.class}, new EbsCall(connection, sql));
  }

  /** The in parameter at this index, as a string (null when unset or null). */
  public String in(int index) {
    Object value = values.get(index);
    return value == null ? null : value.toString();
  }

  /** The in parameter at this index, as it was set. */
  public Object inObject(int index) {
    return values.get(index);
  }

  /** Sets the out parameter at this index, for the caller's getter. */
  public void out(int index, Object value) {
    values.put(index, value);
  }

  public EbsConnection getConnection() {
    return connection;
  }

  public Object invoke(Object self, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    if (closed && !name.equals("close") && !name.equals("isClosed")) {
      throw new SQLException("Closed Statement");
    }
    if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
      values.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
      return null;
    }
    if (name.startsWith("get") && args != null && args.length == 1 && args[0] instanceof Integer) {
      return convert(values.get((Integer) args[0]), method.getReturnType());
    }
    switch (name) {
      case "registerOutParameter":
        return null;
      case "execute":
        EbsProcedures.execute(this);
        return Boolean.FALSE;
      case "executeQuery":
        return EbsProcedures.query(this);
      case "close":
        closed = true;
        return null;
      case "isClosed":
        return closed;
      case "hashCode":
        return System.identityHashCode(self);
      case "equals":
        return self == args[0];
      case "toString":
        return "EBS database stand-in statement: " + sql;
      default:
        throw new UnsupportedOperationException("EBS database stand-in: Statement." + name);
    }
  }

  static Object convert(Object value, Class<?> type) throws SQLException {
    if (type == int.class || type == Integer.class) {
      return value == null ? 0 : Integer.valueOf(value.toString());
    }
    if (type == long.class) {
      return value == null ? 0L : Long.valueOf(value.toString());
    }
    if (type == String.class) {
      return value == null ? null : value.toString();
    }
    if (type == BigDecimal.class) {
      return value == null ? null : new BigDecimal(value.toString());
    }
    return value;
  }
}
