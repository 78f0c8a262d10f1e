// Stand-in for the outside collections runtime: the predicate of Sequence.where.
package jetbrains.mps.internal.collections.runtime;

public interface IWhereFilter<T> {
  boolean accept(T it);
}
