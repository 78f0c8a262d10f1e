// Stand-in for the outside collections runtime: the mapping function of Sequence.select.
package jetbrains.mps.internal.collections.runtime;

public interface ISelector<S, T> {
  T select(S it);
}
