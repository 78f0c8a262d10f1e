/*
 * Converts Float wrapper values to and from text. Empty or null text yields null.
 */
package jetbrains.mps.webr.runtime.converter;

public class Java_lang_FloatConverter extends FixedClassConverter {
  public Java_lang_FloatConverter() {
    super(Float.class);
  }

  public String toString(Object value) {
    return doToString((Float) value);
  }

  private String doToString(Float value) {
    return String.valueOf(value);
  }

  /**
   * Parsed values are rounded to float precision, so "0.1" becomes the nearest float. Out-of-range
   * input like "1e40" gives Infinity rather than an error.
   */
  public Object fromString(String typeName, String valueAsString) {
    if ("".equals(valueAsString)) valueAsString = null;
    if (valueAsString == null) {
      return null;
    }

    try {
      return Float.parseFloat(valueAsString); // return java.lang.Float depending on parameter type
    } catch (NumberFormatException e) {
      throw new LocalizedWrongFormatException(typeName,
          "jetbrains.webr_dnq.double_converter_format_exception", valueAsString);
    }
  }
}
