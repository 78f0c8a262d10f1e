// Stand-in for the outside database library's map decorator: a plain java.util.HashMap.
package jetbrains.exodus.core.dataStructures.decorators;

import java.util.HashMap;

public class HashMapDecorator<K, V> extends HashMap<K, V> {
  private static final long serialVersionUID = 1L;

  public HashMapDecorator() {
  }
}
