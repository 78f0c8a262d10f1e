// Plain in-memory stand-in for the host's database: names one field of one entity (a map key).
package jetbrains.exodus.database.exceptions;

public final class EntityFieldHandler {
  private final String entityId;
  private final String fieldName;

  public EntityFieldHandler(String entityId, String fieldName) {
    this.entityId = entityId;
    this.fieldName = fieldName;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof EntityFieldHandler)) {
      return false;
    }
    EntityFieldHandler that = (EntityFieldHandler) o;
    return entityId.equals(that.entityId) && fieldName.equals(that.fieldName);
  }

  @Override
  public int hashCode() {
    return 31 * entityId.hashCode() + fieldName.hashCode();
  }

  @Override
  public String toString() {
    return entityId + "." + fieldName;
  }
}
