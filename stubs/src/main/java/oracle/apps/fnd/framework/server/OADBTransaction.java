/*
 * Stand-in for Oracle Application Framework (not the real product): an application module's
 * database transaction, on the EBS context's connection of the EBS database stand-in; it keeps
 * its transaction values, logs through the context's AppsLog and encrypts as OA does for URLs.
 */
package oracle.apps.fnd.framework.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import oracle.apps.fnd.common.AppsContext;
import oracle.apps.fnd.framework.OAException;

public class OADBTransaction {

  private final AppsContext context;
  private final Map<String, Object> values = new HashMap<String, Object>();

  public OADBTransaction(AppsContext context) {
    this.context = context;
  }

  public AppsContext getAppsContext() {
    return context;
  }

  public CallableStatement createCallableStatement(String statement, int batchSize) {
    try {
      return context.getJDBCConnection().prepareCall(statement);
    } catch (SQLException e) {
      throw OAException.wrapperException(e);
    }
  }

  /** Today, as the database has it. */
  public oracle.jbo.domain.Date getCurrentDBDate() {
    // This stub takes the date from this JVM's clock, unlike OA, which takes the database's
    // current date.
    return new oracle.jbo.domain.Date(new java.sql.Date(System.currentTimeMillis()));
  }

  public boolean isLoggingEnabled(int level) {
    return context.getAppsLog().isEnabled(level);
  }

  public void writeDiagnostics(Object module, String message, int level) {
    context.getAppsLog().write(module.getClass().getName(), message, level);
  }

  public void putValue(String name, Object value) {
    values.put(name, value);
  }

  /** The value encrypted with the key (AES, the key's SHA-256), URL-safe Base64. */
  public String encrypt(String key, String value) {
    try {
      byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, 0, 16, "AES"));
      return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      throw OAException.wrapperException(e);
    }
  }
}
