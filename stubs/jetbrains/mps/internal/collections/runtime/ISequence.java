// Stand-in for the outside collections runtime: the chained calls shared by all sequence wrappers.
package jetbrains.mps.internal.collections.runtime;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public interface ISequence<T> extends Iterable<T> {

  /**
   * A lazy view of the elements the filter accepts; it is evaluated anew on every iteration.
   */
  default ISequence<T> where(final IWhereFilter<? super T> filter) {
    final Iterable<T> source = this;
    return new Sequence<T>() {
      public Iterator<T> iterator() {
        final Iterator<T> it = source.iterator();
        return new Iterator<T>() {
          private T next;
          private boolean ready;

          public boolean hasNext() {
            while (!ready && it.hasNext()) {
              T candidate = it.next();
              if (filter.accept(candidate)) {
                next = candidate;
                ready = true;
              }
            }
            return ready;
          }

          public T next() {
            if (!hasNext()) {
              throw new NoSuchElementException();
            }
            ready = false;
            T result = next;
            next = null;
            return result;
          }
        };
      }
    };
  }

  /**
   * A lazy view of the selector's results, one per element.
   */
  default <U> ISequence<U> select(final ISelector<? super T, ? extends U> selector) {
    final Iterable<T> source = this;
    return new Sequence<U>() {
      public Iterator<U> iterator() {
        final Iterator<T> it = source.iterator();
        return new Iterator<U>() {
          public boolean hasNext() {
            return it.hasNext();
          }

          public U next() {
            return selector.select(it.next());
          }
        };
      }
    };
  }

  default void visitAll(IVisitor<? super T> visitor) {
    for (T element : this) {
      visitor.visit(element);
    }
  }

  /**
   * The first element, or null when there is none.
   */
  default T first() {
    Iterator<T> it = iterator();
    return it.hasNext() ? it.next() : null;
  }

  default boolean isNotEmpty() {
    return iterator().hasNext();
  }

  default int count() {
    if (this instanceof Collection) {
      return ((Collection<?>) this).size();
    }
    int count = 0;
    for (Iterator<T> it = iterator(); it.hasNext(); it.next()) {
      count++;
    }
    return count;
  }

  /**
   * The elements, in order, that do not occur in the other sequence (a snapshot taken now).
   */
  default ISequence<T> subtract(ISequence<? extends T> other) {
    Set<Object> excluded = new HashSet<Object>();
    if (other != null) {
      for (T element : other) {
        excluded.add(element);
      }
    }
    List<T> result = new ArrayList<T>();
    for (T element : this) {
      if (!excluded.contains(element)) {
        result.add(element);
      }
    }
    return ListSequence.fromList(result);
  }

  /**
   * A new list holding the current elements; later changes to either side are not shared.
   */
  default ListSequence<T> toListSequence() {
    List<T> copy = new ArrayList<T>();
    for (T element : this) {
      copy.add(element);
    }
    return ListSequence.fromList(copy);
  }

  @SuppressWarnings("unchecked")
  default T[] toGenericArray(Class<T> elementType) {
    List<T> elements = toListSequence();
    T[] array = (T[]) Array.newInstance(elementType, elements.size());
    return elements.toArray(array);
  }
}
