/*
 * Converts Short wrapper values to and from text. Empty or null text yields null.
 */
package jetbrains.mps.webr.runtime.converter;

public class Java_lang_ShortConverter extends FixedClassConverter {
  public Java_lang_ShortConverter() {
    super(Short.class);
  }

  public String toString(Object value) {
    return doToString((Short) value);
  }

  private String doToString(Short value) {
    return String.valueOf(value);
  }

  /**
   * Short holds -32768..32767. "40000" is numeric but out of range, so parseShort throws and the
   * localized format exception is raised.
   */
  public Object fromString(String typeName, String valueAsString) {
    if ("".equals(valueAsString)) valueAsString = null;
    if (valueAsString == null) {
      return null;
    }

    try {
      return Short.parseShort(valueAsString); // return java.lang.Short depending on parameter type
    } catch (NumberFormatException e) {
      throw new LocalizedWrongFormatException(typeName,
          "jetbrains.webr_dnq.short_converter_format_exception", valueAsString);
    }
  }
}
