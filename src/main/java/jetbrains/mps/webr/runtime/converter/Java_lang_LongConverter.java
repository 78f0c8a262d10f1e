/*
 * Converts Long wrapper values to and from text. Empty or null text yields null.
 */
package jetbrains.mps.webr.runtime.converter;

public class Java_lang_LongConverter extends FixedClassConverter {
  public Java_lang_LongConverter() {
    super(Long.class);
  }

  public String toString(Object value) {
    return doToString((Long) value);
  }

  private String doToString(Long value) {
    return String.valueOf(value);
  }

  /**
   * Text is parsed in base 10 only. "0x10", "5L" and "9223372036854775808" (one past
   * Long.MAX_VALUE) all fail and raise the localized format exception.
   */
  public Object fromString(String typeName, String valueAsString) {
    if ("".equals(valueAsString)) valueAsString = null;
    if (valueAsString == null) {
      return null;
    }

    if (valueAsString == null) {
      throw new NullConvertException(typeName);
    }

    try {
      return Long.parseLong(valueAsString); // return java.lang.Long depending on parameter type
    } catch (NumberFormatException e) {
      throw new LocalizedWrongFormatException(typeName,
          "jetbrains.webr_dnq.long_converter_format_exception", valueAsString);
    }
  }
}
