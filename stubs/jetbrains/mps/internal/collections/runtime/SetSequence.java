// Stand-in for the outside collections runtime: a write-through Set wrapper with sequence calls.
package jetbrains.mps.internal.collections.runtime;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SetSequence<T> extends AbstractSet<T> implements ISequence<T> {
  private final Set<T> set;

  protected SetSequence(Set<T> set) {
    this.set = set;
  }

  /**
   * Wraps the set (null gives a new empty one); a wrapper is returned as is.
   */
  public static <T> SetSequence<T> fromSet(Set<T> set) {
    if (set instanceof SetSequence) {
      return (SetSequence<T>) set;
    }
    return new SetSequence<T>(set == null ? new HashSet<T>() : set);
  }

  public T addElement(T element) {
    set.add(element);
    return element;
  }

  public SetSequence<T> addSequence(ISequence<? extends T> elements) {
    if (elements != null) {
      for (T element : elements) {
        set.add(element);
      }
    }
    return this;
  }

  public boolean add(T element) {
    return set.add(element);
  }

  public boolean contains(Object element) {
    return set.contains(element);
  }

  public boolean remove(Object element) {
    return set.remove(element);
  }

  public void clear() {
    set.clear();
  }

  public int size() {
    return set.size();
  }

  public Iterator<T> iterator() {
    return set.iterator();
  }
}
