/*
 * Sets HTTP caching headers on a servlet response, with setHeaders picking either a one-year
 * cacheable set or a no-cache set. Both write Expires as a GMT date in US-locale format, one year
 * ahead of now or one year behind it.
 */
package jetbrains.mps.webr.runtime.cache;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletResponse;

public class CacheControlUtil {
  /**
   * 31,536,000 seconds; leap years are ignored.
   */
  private static long SECONDS_IN_ONE_YEAR = 60 * 60 * 24 * 365;
  /**
   * Long arithmetic is needed here, because 31,536,000,000 ms would overflow int.
   */
  private static long MILLIS_IN_ONE_YEAR = SECONDS_IN_ONE_YEAR * 1000;
  private static String FORMAT_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z";

  private CacheControlUtil() {
  }

  private static void setCacheableHeaders(HttpServletResponse response) {
    DateFormat dateFormatter = new SimpleDateFormat(FORMAT_PATTERN, Locale.US);
    {
      dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    response.setHeader("Expires", dateFormatter.format(new Date(System.currentTimeMillis() + MILLIS_IN_ONE_YEAR)));
    response.setHeader("Cache-Control", "max-age=" + SECONDS_IN_ONE_YEAR);
  }

  public static void setNonCacheableHeaders(HttpServletResponse response) {
    DateFormat dateFormatter = new SimpleDateFormat(FORMAT_PATTERN, Locale.US);
    {
      dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    response.setHeader("Expires", dateFormatter.format(new Date(System.currentTimeMillis() - MILLIS_IN_ONE_YEAR)));
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
    // addHeader keeps the first Cache-Control value and sends a second header, where setHeader
    // would have replaced it.
    response.addHeader("Cache-Control", "post-check=0, pre-check=0");
    response.setHeader("Pragma", "no-cache");
  }

  public static void setHeaders(HttpServletResponse response, boolean isCacheable) {
    if (isCacheable) {
      setCacheableHeaders(response);
    } else {
      setNonCacheableHeaders(response);
    }
  }
}
