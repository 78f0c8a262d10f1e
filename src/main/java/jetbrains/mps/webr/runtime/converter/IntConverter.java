/*
 * Converts primitive int values to and from text.
 */
package jetbrains.mps.webr.runtime.converter;

public class IntConverter extends FixedClassConverter {
  public IntConverter() {
    super(Integer.TYPE);
  }

  public String toString(Object value) {
    return doToString((Integer) value);
  }

  private String doToString(int value) {
    return String.valueOf(value);
  }

  /**
   * Null text yields 0 instead of an exception. Empty text still fails parsing and raises the
   * localized format exception, as does "2147483648", which overflows int.
   */
  public Object fromString(String typeName, String valueAsString) {
    try {
      return valueAsString == null ? 0 : Integer.parseInt(valueAsString);
    } catch (NumberFormatException e) {
      throw new LocalizedWrongFormatException(typeName,
      "jetbrains.webr_dnq.integer_converter_format_exception", valueAsString);
    }
  }
}
