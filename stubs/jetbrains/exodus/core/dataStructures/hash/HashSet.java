// Stand-in for the outside database library's hash set: java.util.HashSet with the constructors this tree uses.
package jetbrains.exodus.core.dataStructures.hash;

public class HashSet<E> extends java.util.HashSet<E> {
  private static final long serialVersionUID = 1L;

  public HashSet() {
  }

  public HashSet(int capacity, float loadFactor) {
    super(Math.max(capacity, 0), loadFactor);
  }
}
