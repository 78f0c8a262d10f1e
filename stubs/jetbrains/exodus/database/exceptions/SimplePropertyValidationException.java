// Plain in-memory stand-in for the host's database: a property value that fails its validation.
package jetbrains.exodus.database.exceptions;

public class SimplePropertyValidationException extends DataIntegrityViolationException {
  private final String propertyName;

  public SimplePropertyValidationException(String displayMessage, EntityFieldHandler entityFieldHandler, String propertyName) {
    super(displayMessage, entityFieldHandler);
    this.propertyName = propertyName;
  }

  public String getPropertyName() {
    return propertyName;
  }
}
