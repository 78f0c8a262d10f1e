/*
 * Converts Integer wrapper values to and from text. Empty or null text yields null, whereas
 * IntConverter yields 0 for null.
 */
package jetbrains.mps.webr.runtime.converter;

public class Java_lang_IntegerConverter extends FixedClassConverter {
  public Java_lang_IntegerConverter() {
    super(Integer.class);
  }

  public String toString(Object value) {
    return doToString((Integer) value);
  }

  private String doToString(Integer value) {
    return String.valueOf(value);
  }

  /**
   * parseInt accepts a leading sign, so "+7" gives 7. It rejects decimals and overflow, so "1.5"
   * or "2147483648" raises the localized format exception.
   */
  public Object fromString(String typeName, String valueAsString) {
    if ("".equals(valueAsString)) valueAsString = null;
    if (valueAsString == null) {
      return null;
    }

    try {
      return Integer.parseInt(valueAsString); // return java.lang.Integer depending on parameter type
    } catch (NumberFormatException e) {
      throw new LocalizedWrongFormatException(typeName,
      "jetbrains.webr_dnq.integer_converter_format_exception", valueAsString);
    }
  }
}
