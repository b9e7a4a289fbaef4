/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): SSO helpers.
 */
package oracle.apps.fnd.sso;

import oracle.apps.fnd.common.WebAppsContext;
import xxas.stubs.EbsDatabase;

public class Utils {

  /** SSO mode is on when the profile APPS_SSO says SSO_SDK (as EBS with Oracle Access Manager has it). */
  public static boolean isSSOMode() {
    return "SSO_SDK".equals(EbsDatabase.get().profile("APPS_SSO"));
  }

  /** The first language of an Accept-Language header that is installed, as its Oracle code; else null. */
  public static String getPreferedLang(String acceptLanguage, WebAppsContext context) {
    if (acceptLanguage == null) {
      return null;
    }
    for (String tag : acceptLanguage.split(",")) {
      String code = Authenticator.lmap.getOracleLangFromHttp(tag);
      if (code != null && SessionMgr.isInstalledLanguage(code)) {
        return code;
      }
    }
    return null;
  }
}
