// Plain in-memory stand-in for the host's database: listener of entity changes.
package jetbrains.exodus.database;

import jetbrains.exodus.entitystore.Entity;

/**
 * added and removed get the entity; updated gets it before and after the change.
 */
public interface IEntityListener {
  void addedAsync(Entity added);

  void updatedAsync(Entity old, Entity current);

  void removedAsync(Entity removed);

  void addedSync(Entity added);

  void updatedSync(Entity old, Entity current);

  void removedSync(Entity removed);

  void addedSyncBeforeConstraints(Entity added);

  void updatedSyncBeforeConstraints(Entity old, Entity current);

  void removedSyncBeforeConstraints(Entity removed);

  void addedSyncAfterConstraints(Entity added);

  void updatedSyncAfterConstraints(Entity old, Entity current);

  void removedSyncAfterConstraints(Entity removed);

  void addedSyncBeforeFlush(Entity added);

  void updatedSyncBeforeFlush(Entity old, Entity current);

  void removedSyncBeforeFlush(Entity removed);
}
