// Stand-in for the outside collections runtime: one key/value pair of MapSequence.mappingsSet.
package jetbrains.mps.internal.collections.runtime;

public interface IMapping<K, V> {
  K key();

  V value();
}
