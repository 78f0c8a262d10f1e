// Stand-in for the outside database library's hash map: java.util.HashMap with the constructors this tree uses.
package jetbrains.exodus.core.dataStructures.hash;

public class HashMap<K, V> extends java.util.HashMap<K, V> {
  private static final long serialVersionUID = 1L;

  public HashMap() {
  }

  /**
   * A negative capacity (a caller may pass size - 1 of an empty map) counts as zero.
   */
  public HashMap(int capacity) {
    super(Math.max(capacity, 0));
  }
}
