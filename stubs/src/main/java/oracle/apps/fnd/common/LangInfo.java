/*
 * Stand-in for the Oracle E-Business Suite runtime (not the real product): an installed language.
 */
package oracle.apps.fnd.common;

public class LangInfo {

  private final String langCode;
  private final String installedFlag;

  public LangInfo(String langCode, String installedFlag) {
    this.langCode = langCode;
    this.installedFlag = installedFlag;
  }

  public String getLangCode() {
    return langCode;
  }

  /** B for the base language, I for another installed one. */
  public String getInstalledFlag() {
    return installedFlag;
  }
}
