/*
 * Classifies the current request's User-Agent header: browser name and major version, operating
 * system, mobile device, and a browser CSS class. Each public query reads the header afresh
 * through getUserAgent. It arrives lowercased, or as an empty string when there is no request or
 * header. It is then matched against the lowercase names in UserBrowser and UserOS, whose
 * declaration order decides which match wins. Agents containing an IGNORE entry are treated as
 * having no known browser.
 */
package jetbrains.mps.webr.runtime.util;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.BaseApplication;

public class UserAgentUtil {
  /**
   * Substrings marking crawlers, mail clients and some fixed agent strings. They are lowercased
   * because they are matched against the lowercased header.
   */
  private static String[] IGNORE = {
          "googlebot",
          "msnbot",
          "webcrawler",
          "help.yahoo.com",
          "commons-httpclient",
          "about.ask.com",
          "yandex",
          "thunderbird",
          "www.cuil.com",
          "www.youdao.com",
          "apple-pubsub/65",
          "Mozilla/0.6 Beta (Windows)".toLowerCase(),
          "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)".toLowerCase(),
          "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)".toLowerCase(),
          "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; SV1; .NET CLR 1.1.4322)".toLowerCase(),
  };

  /**
   * matches() must cover the whole agent, so the leading and trailing .* turn this into a search
   * for any alternative anywhere in the string.
   */
  private static Pattern MOBILE_USER_AGENT = Pattern.compile(".*(android|avantgo|blackberry|blazer|compal|elaine|fennec|hiptop|iemobile|ip(hone|od)|iris|kindle|lge |maemo|midp|mmp|opera m(ob|in)i|palm( os)?|phone|p(ixi|re)\\/|plucker|pocket|psp|symbian|treo|up\\.(browser|link)|vodafone|wap|windows (ce|phone)|xda|xiino).*");

  protected static Log log = LogFactory.getLog(UserAgentUtil.class);


  /**
   * Returns null both for ignored agents and for agents matching no browser, since _getBrowserName
   * reports the latter under UNKNOWN's name.
   */
  public static String getKnownBrowserShortName() {
    String shortName = _getBrowserName(getUserAgent(), false);
    return shortName != null && !isEqual(shortName, UserBrowser.UNKNOWN.shortName) ? shortName : null;
  }

  /**
   * Unlike getKnownBrowserShortName, this does not consult IGNORE. The first constant whose short
   * name occurs wins, so an agent holding both "chrome" and "safari" is CHROME.
   */
  public static UserBrowser getUserBrowser() {
    UserBrowser result = UserBrowser.UNKNOWN;
    try {
      String userAgent = getUserAgent();
      for (UserBrowser userBrowser : UserBrowser.values()) {
        if (userAgent.indexOf(userBrowser.shortName) != -1) {
          result = userBrowser;
          break;
        }
      }
    } catch (Exception e) {
      if (log.isWarnEnabled())
        log.warn("User agent probably not defined!", e);
    }
    return result;
  }

  public static String getKnownBrowserVersion() {
    String userAgent = getUserAgent();
    String shortName = getKnownBrowserShortName();
    // The version is the text after the name and one separator character, up to the next space or
    // dot; "msie 8.0;" gives "8". An agent with nothing after the name has no version.
    return shortName != null && userAgent.indexOf(shortName) + shortName.length() < userAgent.length()
           ? _getMajorVersion(userAgent, userAgent.indexOf(shortName) + shortName.length() + 1)
           : null;
  }

  public static boolean isMobileBrowser() {
    return isMobileBrowser(getUserAgent());
  }

  public static boolean isMobileBrowser(String userAgent) {
    return MOBILE_USER_AGENT.matcher(userAgent).matches();
  }

  public static boolean isChromeFrame() {
    String userAgent = getUserAgent();
    return userAgent.indexOf("chromeframe") != -1;
  }

  /**
   * Each OS is tried with all its possible names before the next OS, so an agent naming both
   * windows and linux maps to WINDOWS.
   */
  public static UserOS getUserOS() {
    UserOS result = UserOS.UNKNOWN;
    try {
      final String userAgent = getUserAgent();
      for (UserOS os : UserOS.values()) {
        for (String name : os.possibleNames) {
          if (userAgent.indexOf(name) != -1) {
            result = os;
            return result;
          }
        }
      }
    } catch (Exception e) {
      if (log.isWarnEnabled())
        log.warn("User agent probably not defined!", e);
    }
    return result;
  }

  private static String getUserAgent() {
    HttpServletRequest request = BaseApplication.getRequest();
    if (request == null) {
      return "";
    }
    String userAgent = request.getHeader("User-Agent");

    // Lowercasing here is what lets every caller compare against lowercase names.
    return userAgent != null && userAgent.length() != 0 ? userAgent.toLowerCase() : "";
  }

  private static String _getBrowserName(String userAgent, boolean full) {
    try {
      for (String ignore : IGNORE) {
        if (userAgent.indexOf(ignore) != -1) {
          return null;
        }
      }
      for (UserBrowser userBrowser : UserBrowser.values()) {
        int pos;
        if ((pos = userAgent.indexOf(userBrowser.shortName)) != -1) {
          // When full is set, the version starts one character past the name, skipping a separator
          // such as '/' or ' '.
          return userBrowser.shortName + (full ? " " + _getMajorVersion(userAgent, pos + userBrowser.shortName.length() + 1) : "");
        }
      }
    } catch (Exception e) {
      if (log.isWarnEnabled())
        log.warn("Can't recognize userAgent [" + userAgent + "]", e);
    }

    return UserBrowser.UNKNOWN.shortName;
  }

  /**
   * Reads from index up to the first space or dot, or to the end. For "firefox/3.6 x", with index
   * just after "firefox/", it gives "3".
   */
  private static String _getMajorVersion(String userAgent, int index) {
    int space = userAgent.indexOf(" ", index);
    space = space != -1 ? space : userAgent.length();
    int dot = userAgent.indexOf(".", index);
    dot = dot != -1 ? dot : userAgent.length();
    return userAgent.substring(index, Math.min(space, dot));
  }

  /**
   * Returns null for ignored agents. Otherwise it returns the display name of the first OS whose
   * possible name occurs in the lowercased argument, or "unknown".
   */
  private static String _getUserOSName(String userAgent, boolean full) {
    try {
      String lowerUserAgent = userAgent.toLowerCase();

      for (String ignore : IGNORE) {
        if (lowerUserAgent.indexOf(ignore) != -1) {
          return null;
        }
      }

      for (UserOS userOS : UserOS.values()) {
        for (String name : userOS.possibleNames) {
          int pos;
          if ((pos = lowerUserAgent.indexOf(name)) != -1) {
            return userOS.name + (full ? " " + _getOSVersion(userAgent, name, pos + name.length() + 1) : "");
          }

        }
      }
    } catch (Exception e) {
      if (log.isWarnEnabled())
        log.warn("Can't recognize user OS in userAgent [" + userAgent + "]", e);
    }

    return UserOS.UNKNOWN.name;
  }

  private static String _getOSVersion(String userAgent, String startingFrom, int index) {
    int pos = index;
    while (pos >= 0) {
      pos = userAgent.indexOf(startingFrom);
    }
    return "";
  }

  /**
   * Internet Explorer gets its major version appended, so "msie 8.0" yields "msie8". Other known
   * browsers give their short name alone, and unknown or ignored agents give an empty string.
   */
  public static String getBrowserSpecificCssClass() {
    String result = getKnownBrowserShortName();
    if (result != null) {
      if (result.indexOf(UserBrowser.INTERNET_EXPLORER.shortName) != -1) {
        String version = getKnownBrowserVersion();
        if (version != null) {
          result += version;
        }
      }
      return result;
    } else {
      return "";
    }
  }

  /**
   * Null-safe equality, under which two nulls are equal.
   */
  private static boolean isEqual(Object x, Object y) {
    return x != null ? x.equals(y) : x == y;
  }

}
