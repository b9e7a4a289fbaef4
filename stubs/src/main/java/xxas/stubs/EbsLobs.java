/*
 * Stand-in for the Oracle E-Business Suite database (not the real product): its LOBs,
 * subclasses of the real ojdbc11 oracle.sql.BLOB and CLOB that hold their bytes and characters
 * in memory, and the factories that BLOB.createTemporary and CLOB.createTemporary reach
 * through EbsConnection.
 */
package xxas.stubs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.sql.BLOB;
import oracle.sql.BlobDBAccess;
import oracle.sql.CLOB;
import oracle.sql.ClobDBAccess;

public class EbsLobs {

  public static class Blob extends BLOB {

    private byte[] bytes;

    public Blob(byte[] bytes) throws SQLException {
      super();
      this.bytes = bytes;
    }

    public long length() {
      return bytes.length;
    }

    public byte[] getBytes(long position, int length) {
      int from = (int) position - 1;
      return Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + length));
    }

    public InputStream getBinaryStream() {
      return new ByteArrayInputStream(bytes);
    }

    public int setBytes(long position, byte[] data) {
      int from = (int) position - 1;
      if (bytes.length < from + data.length) {
        bytes = Arrays.copyOf(bytes, from + data.length);
      }
      System.arraycopy(data, 0, bytes, from, data.length);
      return data.length;
    }

    public byte[] bytes() {
      return bytes;
    }

    /** A freed temporary LOB holds nothing any more. */
    public void freeTemporary() {
      bytes = null;
    }
  }

  public static class Clob extends CLOB {

    private String text;

    public Clob(String text) throws SQLException {
      super();
      this.text = text;
    }

    public long length() {
      return text.length();
    }

    public Reader getCharacterStream() {
      return new StringReader(text);
    }

    public int setString(long position, String data) {
      int from = (int) position - 1;
      String head = text.length() < from ? text + " ".repeat(from - text.length()) : text.substring(0, from);
      String tail = text.length() > from + data.length() ? text.substring(from + data.length()) : "";
      text = head + data + tail;
      return data.length();
    }

    public String text() {
      return text;
    }

    /** A freed temporary LOB holds nothing any more. */
    public void freeTemporary() {
      text = null;
    }
  }

  public static BLOB blob(String text) throws SQLException {
    return new Blob(text.getBytes(StandardCharsets.UTF_8));
  }

  /** What BLOB.createTemporary asks the connection for: new empty temporary BLOBs. */
  static BlobDBAccess blobAccess() {
    return (BlobDBAccess) Proxy.newProxyInstance(EbsLobs.class.getClassLoader(), new Class<?>[] {BlobDBAccess.class},
        (proxy, method, args) -> {
          if (method.getName().equals("createTemporaryBlob")) {
            return new Blob(new byte[0]);
          }
          throw new UnsupportedOperationException("EBS database stand-in: BlobDBAccess." + method.getName());
        });
  }

  /** What CLOB.createTemporary asks the connection for: new empty temporary CLOBs. */
  static ClobDBAccess clobAccess() {
    return (ClobDBAccess) Proxy.newProxyInstance(EbsLobs.class.getClassLoader(), new Class<?>[] {ClobDBAccess.class},
        (proxy, method, args) -> {
          if (method.getName().equals("createTemporaryClob")) {
            return new Clob("");
          }
          throw new UnsupportedOperationException("EBS database stand-in: ClobDBAccess." + method.getName());
        });
  }
}
