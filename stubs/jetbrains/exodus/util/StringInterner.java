// Stand-in for the outside database library's utilities: string interning as this tree calls it.
package jetbrains.exodus.util;

public class StringInterner {
  private final String[] cache;

  protected StringInterner(int size) {
    cache = new String[Math.max(size, 1)];
  }

  /**
   * Equal strings give one shared instance (the JVM pool, which can drop unused entries); null
   * gives null.
   */
  public static String intern(String s) {
    return s == null ? null : s.intern();
  }

  /**
   * An interner with a fixed number of slots: memory stays bounded, and a string evicted by a
   * colliding one is simply cached again on its next use.
   */
  public static StringInterner newInterner(int size) {
    return new StringInterner(size);
  }

  public String doIntern(String s) {
    if (s == null) {
      return null;
    }
    int slot = (s.hashCode() & 0x7fffffff) % cache.length;
    String cached = cache[slot];
    if (s.equals(cached)) {
      return cached;
    }
    cache[slot] = s;
    return s;
  }
}
