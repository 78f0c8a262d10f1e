// Stand-in for the outside database library's utilities: a hash map keyed by strings.
package jetbrains.exodus.util;

import java.util.HashMap;

public class StringHashMap<V> extends HashMap<String, V> {
  private static final long serialVersionUID = 1L;

  public StringHashMap() {
  }
}
