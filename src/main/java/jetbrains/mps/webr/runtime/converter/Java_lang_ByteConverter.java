/*
 * Converts Byte wrapper values to and from text. Empty or null text stands for a missing value and
 * becomes null.
 */
package jetbrains.mps.webr.runtime.converter;

public class Java_lang_ByteConverter extends FixedClassConverter {
  public Java_lang_ByteConverter() {
    super(Byte.class);
  }

  public String toString(Object value) {
    return doToString((Byte) value);
  }

  /**
   * A null value renders as the text "null" through String.valueOf(Object).
   */
  private String doToString(Byte value) {
    return String.valueOf(value);
  }

  public Object fromString(String typeName, String valueAsString) {
    if ("".equals(valueAsString)) valueAsString = null;
    if (valueAsString == null) {
      return null;
    }
    // Text outside -128..127, such as "300", fails parsing and raises the localized format
    // exception.
    try {
      return valueAsString == null ? null : Byte.parseByte(valueAsString);
    } catch (NumberFormatException ex) {
      throw new LocalizedWrongFormatException(typeName,
        "jetbrains.webr_dnq.byte_converter_format_exception", valueAsString);
    }
  }
}
