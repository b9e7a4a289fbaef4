/*
 * Stand-in for the Oracle E-Business Suite database (not the real product): a query's or a ref
 * cursor's rows, a java.lang.reflect.Proxy of java.sql.ResultSet.
 */
package xxas.stubs;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class EbsRows {

  static ResultSet of(List<Object[]> rows) {
    int[] at = {-1};
    return (ResultSet) Proxy.newProxyInstance(EbsRows.class.getClassLoader(), new Class<?>[] {ResultSet.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "next":
              return ++at[0] < rows.size();
            case "getObject":
            case "getString":
              if (at[0] < 0 || at[0] >= rows.size()) {
                throw new SQLException("Exhausted Resultset");
              }
              return EbsCall.convert(rows.get(at[0])[(Integer) args[0] - 1], method.getReturnType());
            case "close":
              return null;
            default:
              throw new UnsupportedOperationException("EBS database stand-in: ResultSet." + method.getName());
          }
        });
  }
}
