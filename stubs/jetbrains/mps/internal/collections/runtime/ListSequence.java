// Stand-in for the outside collections runtime: a write-through List wrapper with sequence calls.
package jetbrains.mps.internal.collections.runtime;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListSequence<T> extends AbstractList<T> implements ISequence<T> {
  private final List<T> list;

  protected ListSequence(List<T> list) {
    this.list = list;
  }

  /**
   * Wraps the list (null gives a new empty one); a wrapper is returned as is.
   */
  public static <T> ListSequence<T> fromList(List<T> list) {
    if (list instanceof ListSequence) {
      return (ListSequence<T>) list;
    }
    return new ListSequence<T>(list == null ? new ArrayList<T>() : list);
  }

  /**
   * Appends the elements to the list and wraps it.
   */
  @SafeVarargs
  public static <T> ListSequence<T> fromListAndArray(List<T> list, T... elements) {
    ListSequence<T> result = fromList(list);
    for (T element : elements) {
      result.list.add(element);
    }
    return result;
  }

  public T addElement(T element) {
    list.add(element);
    return element;
  }

  public ListSequence<T> addSequence(ISequence<? extends T> elements) {
    if (elements != null) {
      for (T element : elements) {
        list.add(element);
      }
    }
    return this;
  }

  public T get(int index) {
    return list.get(index);
  }

  public T set(int index, T element) {
    return list.set(index, element);
  }

  public void add(int index, T element) {
    list.add(index, element);
  }

  public T remove(int index) {
    return list.remove(index);
  }

  public int size() {
    return list.size();
  }

  public Iterator<T> iterator() {
    return list.iterator();
  }
}
