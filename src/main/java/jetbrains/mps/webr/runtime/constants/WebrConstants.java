/*
 * Supplies two runtime names: an ajax listener key and the session cookie name, which a system
 * property can replace when the class loads.
 */
package jetbrains.mps.webr.runtime.constants;

public class WebrConstants {
  public static String AJAX_LISTENER = "_WEBR_AJAX_LISTENER_";

  private static String JSESSIONID = "JSESSIONID";


  private WebrConstants() {
  }

  /**
   * Returns the name resolved once at class initialization, so later changes to the system
   * property are not seen.
   */
  public static String JSESSIONID() {
    return JSESSIONID;
  }

  // a session cookie name configured for Catalina overrides the default
  static {
    String catalinaCookie = System.getProperty("org.apache.catalina.SESSION_COOKIE_NAME");
    // An empty property value is ignored and the default stays.
    if (catalinaCookie != null && catalinaCookie.length() > 0) {
      JSESSIONID = catalinaCookie;
    }
  }

}
