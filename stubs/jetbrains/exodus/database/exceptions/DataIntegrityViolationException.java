// Plain in-memory stand-in for the host's database: a broken data constraint on one entity field.
package jetbrains.exodus.database.exceptions;

public class DataIntegrityViolationException extends RuntimeException {
  private final String displayMessage;
  private final EntityFieldHandler entityFieldHandler;

  /**
   * The handler may be null when no single field is at fault.
   */
  public DataIntegrityViolationException(String displayMessage, EntityFieldHandler entityFieldHandler) {
    super(displayMessage);
    this.displayMessage = displayMessage;
    this.entityFieldHandler = entityFieldHandler;
  }

  public EntityFieldHandler getEntityFieldHandler() {
    return entityFieldHandler;
  }

  /**
   * Text for the user.
   */
  public String getDisplayMessage() {
    return displayMessage;
  }
}
