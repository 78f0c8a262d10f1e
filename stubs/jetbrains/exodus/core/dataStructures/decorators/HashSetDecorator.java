// Stand-in for the outside database library's set decorator: a plain java.util.HashSet.
package jetbrains.exodus.core.dataStructures.decorators;

import java.util.HashSet;

public class HashSetDecorator<E> extends HashSet<E> {
  private static final long serialVersionUID = 1L;

  public HashSetDecorator() {
  }
}
