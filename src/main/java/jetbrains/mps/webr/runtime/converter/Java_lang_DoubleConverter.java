/*
 * Converts Double wrapper values to and from text. Empty or null text becomes null instead of an
 * error.
 */
package jetbrains.mps.webr.runtime.converter;

public class Java_lang_DoubleConverter extends FixedClassConverter {
  public Java_lang_DoubleConverter() {
    super(Double.class);
  }

  public String toString(Object value) {
    return doToString((Double) value);
  }

  private String doToString(Double value) {
    return String.valueOf(value);
  }

  /**
   * Whitespace-only text is not treated as empty. " " passes the checks, then parseDouble trims it
   * to nothing and fails, which raises the localized format exception.
   */
  public Object fromString(String typeName, String valueAsString) {
    if ("".equals(valueAsString)) valueAsString = null;
    if (valueAsString == null) {
      return null;
    }

    try {
      return Double.parseDouble(valueAsString); // return java.lang.Double depending on parameter type
    } catch (NumberFormatException e) {
      throw new LocalizedWrongFormatException(typeName,
          "jetbrains.webr_dnq.double_converter_format_exception", valueAsString);
    }
  }
}
