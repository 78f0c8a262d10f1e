/*
 * Picks a base URL for the machine the code runs on: the local host's canonical name is compared
 * with the canonical name of each configured host, and a mapped URL replaces the default. The
 * result is cached until reset or setDefaultBaseUrl clears it.
 */
package webr.framework.url;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HostToBaseUrlConfiguration {
  private static final Log log = LogFactory.getLog(HostToBaseUrlConfiguration.class);

  private Map<String, String> myHostToBaseUrlMapping;
  private String myDefaultBaseUrl;

  private transient String myBaseUrl;

  /**
   * Does not clear the cached URL, so a new mapping takes effect only after reset.
   */
  public void setHostToBaseUrlMapping(Map<String, String> hostToBaseUrlMapping) {
    myHostToBaseUrlMapping = hostToBaseUrlMapping;
  }

  public void setDefaultBaseUrl(String defaultBaseUrl) {
    reset();
    myDefaultBaseUrl = defaultBaseUrl;
  }

  public void reset() {
    myBaseUrl = null;
  }

  public String getBaseUrl() {
    // If the default is null and no host matches, the cache stays null and the lookup runs again
    // on the next call.
    if (myBaseUrl == null) {
      myBaseUrl = myDefaultBaseUrl;

      try {
        InetAddress actualAddress = InetAddress.getLocalHost();
        String actualCanonicalHostName = actualAddress.getCanonicalHostName();

        log.info("actualCanonicalHostName: " + actualCanonicalHostName);

        // Every key is checked, so when several hosts resolve to this machine the last one in the
        // map's iteration order wins; a key that cannot be resolved is logged and skipped.
        for (String host : myHostToBaseUrlMapping.keySet()) {
          try {
            InetAddress hostAddress = InetAddress.getByName(host);
            if (actualCanonicalHostName.equals(hostAddress.getCanonicalHostName())) {
              myBaseUrl = myHostToBaseUrlMapping.get(host);
            }
          } catch (UnknownHostException e) {
            log.error("Unknown host " + host);
          }
        }
      } catch (UnknownHostException e) {
        String osName = System.getProperty("os.name");
        boolean isWindows = osName != null ? osName.toLowerCase().startsWith("windows") : false;

        log.warn(String.format(
            "Local host name is not resolvable. Most often it might be fixed by adding the lines %n" +
                "127.0.0.1 localhost %n" +
                "127.0.0.1 [YOUR_HOSTNAME] %n" +
                "to the [%s] file",
            isWindows ? "%SystemRoot%\\system32\\drivers\\etc\\hosts" : "/etc/hosts"),
          e);
      }
    }

    return myBaseUrl;
  }
}
