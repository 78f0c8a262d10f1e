/*
 * Converts primitive float values to and from text. Null raises NullConvertException, and
 * unparsable text raises a localized format exception.
 */
package jetbrains.mps.webr.runtime.converter;

public class FloatConverter extends FixedClassConverter {
  public FloatConverter() {
    super(Float.TYPE);
  }

  public String toString(Object value) {
    return doToString((Float) value);
  }

  private String doToString(float value) {
    return String.valueOf(value);
  }

  /**
   * Values beyond float range do not fail: "1e40" parses to Infinity, and extra digits are rounded
   * to the nearest float.
   */
  public Object fromString(String typeName, String valueAsString) {
    if (valueAsString == null) {
      throw new NullConvertException(typeName);
    }

    try {
      return Float.parseFloat(valueAsString); // return java.lang.Float depending on parameter type
    } catch (NumberFormatException e) {
      throw new LocalizedWrongFormatException(typeName,
          "jetbrains.webr_dnq.double_converter_format_exception", valueAsString);
    }
  }
}
