// Stand-in for the outside collections runtime: a sequence over any Iterable.
package jetbrains.mps.internal.collections.runtime;

import java.util.Collections;
import java.util.Iterator;

public abstract class Sequence<T> implements ISequence<T> {

  /**
   * A live view of the iterable (null gives an empty sequence); a sequence is returned as is.
   */
  @SuppressWarnings("unchecked")
  public static <T> ISequence<T> fromIterable(Iterable<T> iterable) {
    if (iterable instanceof ISequence) {
      return (ISequence<T>) iterable;
    }
    final Iterable<T> source = iterable == null ? Collections.<T>emptyList() : iterable;
    return new Sequence<T>() {
      public Iterator<T> iterator() {
        return source.iterator();
      }
    };
  }
}
