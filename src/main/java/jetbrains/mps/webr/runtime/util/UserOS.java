/*
 * Operating systems, each with a display name and the lowercase substrings that identify it in a
 * lowercased User-Agent. Declaration order is the matching order.
 */
package jetbrains.mps.webr.runtime.util;

public enum UserOS {
  WINDOWS("Windows", "windows", "win32"),
  MACINTOSH("Macintosh", "macintosh", "mac os x"),
  ADOBE_AIR("Adobe Air", "adobeair"),
  LINUX("Linux", "linux"),
  UNKNOWN("unknown", "unknown");

  String name;

  String[] possibleNames;

  UserOS(String name, String... possibleNames){
    this.name = name;
    this.possibleNames = possibleNames;
  }
}
