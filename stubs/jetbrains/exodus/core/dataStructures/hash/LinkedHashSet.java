// Stand-in for the outside database library's linked hash set: java.util.LinkedHashSet with the constructors this tree uses.
package jetbrains.exodus.core.dataStructures.hash;

public class LinkedHashSet<E> extends java.util.LinkedHashSet<E> {
  private static final long serialVersionUID = 1L;

  public LinkedHashSet() {
  }

  public LinkedHashSet(int capacity, float loadFactor) {
    super(Math.max(capacity, 0), loadFactor);
  }
}
