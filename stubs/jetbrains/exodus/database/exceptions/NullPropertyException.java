// Plain in-memory stand-in for the host's database: a required field is empty.
package jetbrains.exodus.database.exceptions;

public class NullPropertyException extends DataIntegrityViolationException {
  public NullPropertyException(String displayMessage, EntityFieldHandler entityFieldHandler) {
    super(displayMessage, entityFieldHandler);
  }
}
