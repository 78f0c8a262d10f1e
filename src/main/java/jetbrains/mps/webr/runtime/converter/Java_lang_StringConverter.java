/*
 * Passes String values through unchanged, except that an empty string read from text becomes null.
 */
package jetbrains.mps.webr.runtime.converter;

public class Java_lang_StringConverter extends FixedClassConverter {
  public Java_lang_StringConverter() {
    super(String.class);
  }

  public String toString(Object value) {
    return doToString((String) value);
  }

  private String doToString(String value) {
    return value;
  }

  /**
   * A round trip of "" through fromString gives null, while toString returns whatever string it
   * receives as is.
   */
  public Object fromString(String typeName, String valueAsString) {
    if ("".equals(valueAsString)) valueAsString = null;
    if (valueAsString == null) return null;

	return valueAsString; // return java.lang.String depending on parameter type
  }
}
