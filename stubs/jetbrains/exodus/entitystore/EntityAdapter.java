// Plain in-memory stand-in for the host's database: entity listener that ignores every event.
package jetbrains.exodus.entitystore;

import jetbrains.exodus.database.IEntityListener;

public class EntityAdapter implements IEntityListener {
  public void addedAsync(Entity added) {
  }

  public void updatedAsync(Entity old, Entity current) {
  }

  public void removedAsync(Entity removed) {
  }

  public void addedSync(Entity added) {
  }

  public void updatedSync(Entity old, Entity current) {
  }

  public void removedSync(Entity removed) {
  }

  public void addedSyncBeforeConstraints(Entity added) {
  }

  public void updatedSyncBeforeConstraints(Entity old, Entity current) {
  }

  public void removedSyncBeforeConstraints(Entity removed) {
  }

  public void addedSyncAfterConstraints(Entity added) {
  }

  public void updatedSyncAfterConstraints(Entity old, Entity current) {
  }

  public void removedSyncAfterConstraints(Entity removed) {
  }

  public void addedSyncBeforeFlush(Entity added) {
  }

  public void updatedSyncBeforeFlush(Entity old, Entity current) {
  }

  public void removedSyncBeforeFlush(Entity removed) {
  }
}
