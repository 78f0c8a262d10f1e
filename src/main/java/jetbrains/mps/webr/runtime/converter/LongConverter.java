/*
 * Converts primitive long values to and from text.
 */
package jetbrains.mps.webr.runtime.converter;

public class LongConverter extends FixedClassConverter {
  public LongConverter() {
    super(Long.TYPE);
  }

  public String toString(Object value) {
    return doToString((Long) value);
  }

  private String doToString(long value) {
    return String.valueOf(value);
  }

  public Object fromString(String typeName, String valueAsString) {
    try {
      // Null text yields 0, which numeric promotion in the conditional turns into a Long, rather
      // than an exception. Empty or malformed text raises the localized format exception.
      return valueAsString == null ? 0 : Long.parseLong(valueAsString);
    } catch (NumberFormatException e) {
      throw new LocalizedWrongFormatException(typeName,
      "jetbrains.webr_dnq.long_converter_format_exception", valueAsString);
    }
  }
}
