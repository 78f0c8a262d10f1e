/*
 * Converts primitive double values to and from text. Null raises NullConvertException, and
 * unparsable text raises a localized format exception.
 */
package jetbrains.mps.webr.runtime.converter;

public class DoubleConverter extends FixedClassConverter {
  public DoubleConverter() {
    super(Double.TYPE);
  }

  public String toString(Object value) {
    return doToString((Double) value);
  }

  private String doToString(double value) {
    return String.valueOf(value);
  }

  /**
   * parseDouble trims surrounding whitespace and accepts forms like "1e3" (1000.0) and "NaN".
   * Empty text is not mapped to null here, so it fails as a format error.
   */
  public Object fromString(String typeName, String valueAsString) {
    if (valueAsString == null) {
      throw new NullConvertException(typeName);
    }

    try {
      return Double.parseDouble(valueAsString); // return java.lang.Double depending on parameter type
    } catch (NumberFormatException e) {
      throw new LocalizedWrongFormatException(typeName,
          "jetbrains.webr_dnq.double_converter_format_exception", valueAsString);
    }
  }
}
