/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): Base64 of UTF-8 text.
 */
package oracle.apps.fnd.security;

import java.nio.charset.StandardCharsets;

public class Base64 {

  public static String encode(String text) {
    return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }

  /** Throws IllegalArgumentException on text that is not Base64. */
  public static String decode(String base64) {
    return new String(java.util.Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
  }
}
