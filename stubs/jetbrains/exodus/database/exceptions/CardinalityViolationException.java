// Plain in-memory stand-in for the host's database: a link has too few or too many targets.
package jetbrains.exodus.database.exceptions;

public class CardinalityViolationException extends DataIntegrityViolationException {
  public CardinalityViolationException(String displayMessage, EntityFieldHandler entityFieldHandler) {
    super(displayMessage, entityFieldHandler);
  }
}
