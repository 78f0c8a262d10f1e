/*
 * Adds lookup of the listeners registered for an entity type id.
 */
package jetbrains.mps.webr.runtime.listeners;

import jetbrains.exodus.database.IEntityListener;

public interface LocalEventsMultiplexerProxy extends EventsMultiplexerProxy {
    Iterable<IEntityListener> getListeners(String entityTypeId);
}
