// Plain in-memory stand-in for the host's database: entity listeners kept by entity type.
package jetbrains.exodus.entitystore;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jetbrains.exodus.database.IEntityListener;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;

public class EventsMultiplexer {
  private final ConcurrentMap<String, List<IEntityListener>> listeners = new ConcurrentHashMap<String, List<IEntityListener>>();

  public void addListener(String entityType, IEntityListener listener) {
    List<IEntityListener> list = listeners.get(entityType);
    if (list == null) {
      List<IEntityListener> created = new CopyOnWriteArrayList<IEntityListener>();
      list = listeners.putIfAbsent(entityType, created);
      if (list == null) {
        list = created;
      }
    }
    list.add(listener);
  }

  public void removeListener(String entityType, IEntityListener listener) {
    List<IEntityListener> list = listeners.get(entityType);
    if (list != null) {
      list.remove(listener);
    }
  }

  /**
   * Hands each listener of the type, in the order added, to the event, e.g.
   * {@code listener.addedAsync(entity)}.
   */
  public void fire(String entityType, _FunctionTypes._void_P1_E0<? super IEntityListener> event) {
    List<IEntityListener> list = listeners.get(entityType);
    if (list != null) {
      for (IEntityListener listener : list) {
        event.invoke(listener);
      }
    }
  }
}
