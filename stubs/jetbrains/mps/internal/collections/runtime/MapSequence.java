// Stand-in for the outside collections runtime: a write-through Map wrapper with sequence calls.
package jetbrains.mps.internal.collections.runtime;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapSequence<K, V> implements Map<K, V> {
  private final Map<K, V> map;

  protected MapSequence(Map<K, V> map) {
    this.map = map;
  }

  /**
   * Wraps the map (null gives a new empty one); a wrapper is returned as is.
   */
  public static <K, V> MapSequence<K, V> fromMap(Map<K, V> map) {
    if (map instanceof MapSequence) {
      return (MapSequence<K, V>) map;
    }
    return new MapSequence<K, V>(map == null ? new HashMap<K, V>() : map);
  }

  public int count() {
    return map.size();
  }

  public V removeKey(K key) {
    return map.remove(key);
  }

  /**
   * A live view of the entries as key/value mappings.
   */
  public Set<IMapping<K, V>> mappingsSet() {
    return new AbstractSet<IMapping<K, V>>() {
      public Iterator<IMapping<K, V>> iterator() {
        final Iterator<Map.Entry<K, V>> entries = map.entrySet().iterator();
        return new Iterator<IMapping<K, V>>() {
          public boolean hasNext() {
            return entries.hasNext();
          }

          public IMapping<K, V> next() {
            final Map.Entry<K, V> entry = entries.next();
            return new IMapping<K, V>() {
              public K key() {
                return entry.getKey();
              }

              public V value() {
                return entry.getValue();
              }
            };
          }

          public void remove() {
            entries.remove();
          }
        };
      }

      public int size() {
        return map.size();
      }
    };
  }

  public int size() {
    return map.size();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  public boolean containsValue(Object value) {
    return map.containsValue(value);
  }

  public V get(Object key) {
    return map.get(key);
  }

  public V put(K key, V value) {
    return map.put(key, value);
  }

  public V remove(Object key) {
    return map.remove(key);
  }

  public void putAll(Map<? extends K, ? extends V> other) {
    map.putAll(other);
  }

  public void clear() {
    map.clear();
  }

  public Set<K> keySet() {
    return map.keySet();
  }

  public Collection<V> values() {
    return map.values();
  }

  public Set<Map.Entry<K, V>> entrySet() {
    return map.entrySet();
  }

  public boolean equals(Object other) {
    return other == this || map.equals(other);
  }

  public int hashCode() {
    return map.hashCode();
  }

  public String toString() {
    return map.toString();
  }
}
