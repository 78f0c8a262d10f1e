// Plain in-memory stand-in for the host's database: a child entity has no parent.
package jetbrains.exodus.database.exceptions;

public class OrphanChildException extends DataIntegrityViolationException {
  public OrphanChildException(String displayMessage, EntityFieldHandler entityFieldHandler) {
    super(displayMessage, entityFieldHandler);
  }
}
