// Plain in-memory stand-in for the host's database: an entity seen through a transient session.
package jetbrains.exodus.database;

import jetbrains.exodus.entitystore.Entity;

public interface TransientEntity extends Entity {
  /**
   * True while the entity was created in the current session and not yet saved.
   */
  boolean isNew();
}
