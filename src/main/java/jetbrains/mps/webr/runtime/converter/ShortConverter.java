/*
 * Converts primitive short values to and from text. Null raises NullConvertException, and
 * unparsable or out-of-range text raises a localized format exception.
 */
package jetbrains.mps.webr.runtime.converter;

public class ShortConverter extends FixedClassConverter {
  public ShortConverter() {
    super(Short.TYPE);
  }

  public String toString(Object value) {
    return doToString((Short) value);
  }

  private String doToString(short value) {
    return String.valueOf(value);
  }

  /**
   * Only null takes this branch. Empty text reaches parseShort and fails as a format error, and
   * "32768" fails as out of range.
   */
  public Object fromString(String typeName, String valueAsString) {
    if (valueAsString == null) {
      throw new NullConvertException(typeName);
    }

    try {
      return Short.parseShort(valueAsString); // return java.lang.Short depending on parameter type
    } catch (NumberFormatException e) {
      throw new LocalizedWrongFormatException(typeName,
          "jetbrains.webr_dnq.short_converter_format_exception", valueAsString);
    }
  }
}
