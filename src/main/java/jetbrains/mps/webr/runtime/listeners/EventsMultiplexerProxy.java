/*
 * Declares registration and removal of entity listeners keyed by an entity type id.
 */
package jetbrains.mps.webr.runtime.listeners;

import jetbrains.exodus.database.IEntityListener;

public interface EventsMultiplexerProxy {
    void addListener(String entityTypeId, IEntityListener entityListener);

    void removeListener(String entityTypeId, IEntityListener entityListener);
}
