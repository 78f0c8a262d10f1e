// Plain in-memory stand-in for the host's database: thrown when an entity in use was deleted.
package jetbrains.exodus.entitystore;

public class EntityRemovedInDatabaseException extends RuntimeException {
  public EntityRemovedInDatabaseException(String message) {
    super(message);
  }
}
