/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): the login
 * authenticator's map from HTTP language tags to Oracle language codes.
 */
package oracle.apps.fnd.sso;

import java.util.Map;

import xxas.stubs.EbsDatabase;

public class Authenticator {

  public static final LanguageMap lmap = new LanguageMap();

  public static class LanguageMap {

    /** The Oracle language code of an HTTP language tag (fr, fr-CA: F), or null. */
    public String getOracleLangFromHttp(String httpLanguage) {
      String iso = httpLanguage.split("[-_;]")[0].trim();
      Map<String, String> row = EbsDatabase.get().find("fnd_languages", "iso_language", iso);
      return row == null ? null : row.get("language_code");
    }
  }
}
