package jetbrains.mps.webr.runtime.util;

public class DomainUtil {

  private DomainUtil() {
  }

  public static String getDomainPattern(String serverName) {
    String domainPattern = null;
    if (serverName != null && serverName.length() > 0) {
      String[] domainParts = serverName.split("\\.");
      if (domainParts[0].equalsIgnoreCase("www")) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < domainParts.length; i++) {
          sb.append('.').append(domainParts[i]);
        }
        domainPattern = sb.toString();
      }
    }
    return domainPattern;
  }

}
