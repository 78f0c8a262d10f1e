// Plain in-memory stand-in for the host's database: a value that must be unique is not.
package jetbrains.exodus.database.exceptions;

public class UniqueIndexViolationException extends DataIntegrityViolationException {
  public UniqueIndexViolationException(String displayMessage, EntityFieldHandler entityFieldHandler) {
    super(displayMessage, entityFieldHandler);
  }
}
