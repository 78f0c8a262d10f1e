/*
 * Browsers, each with the lowercase substring matched in the lowercased User-Agent and a display
 * name. Constants are tried in declaration order, so CHROME precedes SAFARI, and UNKNOWN is the
 * fallback.
 */
package jetbrains.mps.webr.runtime.util;

public enum UserBrowser {

  FIREFOX("firefox", "Mozilla Firefox"),
  PALEMOON("palemoon", "Pale Moon (Firefox Fork)"),
  OPERA("opera", "Opera"),
  INTERNET_EXPLORER("msie", "MS Internet Explorer"),
  CHROME("chrome", "Google Chrome"),
  SAFARI("safari", "Safari"),
  UNKNOWN("unknown", "Unknown");

  String shortName;
  String fullName;

  UserBrowser(String shortName, String fullName) {
    this.shortName = shortName;
    this.fullName = fullName;
  }

  public String getFullName() {
    return fullName;
  }
}
