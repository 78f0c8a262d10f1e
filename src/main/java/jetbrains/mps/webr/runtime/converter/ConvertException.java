/*
 * Base unchecked exception for conversion failures. It keeps a technical message for logs along
 * with a display message, the raw type name, a display type name and the offending text for
 * user-facing reports.
 */
package jetbrains.mps.webr.runtime.converter;

public abstract class ConvertException extends RuntimeException {
  private String myDisplayMessage;
  private String myTypeName;
  private String myDisplayTypeName;
  private String myStringValue;

  public ConvertException(String message, String displayMessage, String typeName, String displayTypeName, String stringValue) {
    super(message);
    myTypeName = typeName;
    myDisplayTypeName = displayTypeName;
    myStringValue = stringValue;
    myDisplayMessage = displayMessage;
  }

  public String getTypeName() {
    return myTypeName;
  }

  public String getDisplayTypeName() {
    return myDisplayTypeName;
  }

  public String getStringValue() {
    return myStringValue;
  }

  /**
   * NullConvertException and LocalizedWrongFormatException override the display getters, so for
   * them the stored display values are only what the constructor received.
   */
  public String getDisplayMessage() {
    return myDisplayMessage;
  }
}
