/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): the installed
 * languages of the EBS database stand-in (flag B the base one, I another, D disabled).
 */
package oracle.apps.fnd.sso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.apps.fnd.common.LangInfo;
import xxas.stubs.EbsDatabase;

public class SessionMgr {

  public static boolean isInstalledLanguage(String languageCode) {
    Map<String, String> row = EbsDatabase.get().find("fnd_languages", "language_code", languageCode);
    return row != null && !"D".equals(row.get("installed_flag"));
  }

  public static List<LangInfo> getInstalledLanguages() {
    List<LangInfo> languages = new ArrayList<LangInfo>();
    for (Map<String, String> row : EbsDatabase.get().table("fnd_languages")) {
      if (!"D".equals(row.get("installed_flag"))) {
        languages.add(new LangInfo(row.get("language_code"), row.get("installed_flag")));
      }
    }
    return languages;
  }
}
