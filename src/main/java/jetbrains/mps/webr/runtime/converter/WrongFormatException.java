/*
 * Format error whose display message is the display type name followed by "value expected"; the
 * technical message carries the offending text.
 */
package jetbrains.mps.webr.runtime.converter;

public class WrongFormatException extends ConvertException {
  public WrongFormatException(String typeName, String displayTypeName, String stringValue) {
    super("Can't convert " + stringValue + " to type " + typeName, displayTypeName + " value expected", typeName, displayTypeName, stringValue);
  }
}
