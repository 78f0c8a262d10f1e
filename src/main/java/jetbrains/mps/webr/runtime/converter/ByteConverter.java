/*
 * Converts primitive byte values to and from text. Null input is rejected with
 * NullConvertException, and unparsable text with a localized format exception.
 */
package jetbrains.mps.webr.runtime.converter;

public class ByteConverter extends FixedClassConverter {
  public ByteConverter() {
    super(Byte.TYPE);
  }

  public String toString(Object value) {
    return doToString((Byte) value);
  }

  private String doToString(byte value) {
    return String.valueOf(value);
  }

  /**
   * Text outside -128..127, such as "200", fails parsing and ends in the format exception rather
   * than being truncated.
   */
  public Object fromString(String typeName, String valueAsString) {
    if (valueAsString == null) {
      throw new NullConvertException(typeName);
    }

    try {
      return Byte.parseByte(valueAsString); // return java.lang.Byte depending on parameter type
    } catch (NumberFormatException ex) {
      throw new LocalizedWrongFormatException(typeName,
      "jetbrains.webr_dnq.byte_converter_format_exception", valueAsString);
    }
  }
}
