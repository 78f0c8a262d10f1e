/*
 * Converts Boolean wrapper values to and from text for the type name java.lang.Boolean.
 */
package jetbrains.mps.webr.runtime.converter;

public class Java_lang_BooleanConverter extends FixedClassConverter {
  public Java_lang_BooleanConverter() {
    super(Boolean.class);
  }

  public String toString(Object value) {
    return doToString((Boolean) value);
  }

  private String doToString(Boolean value) {
    return String.valueOf(value);
  }

  /**
   * Null or empty text yields false, not null, because parseBoolean treats anything but true in
   * any case as false.
   */
  public Object fromString(String typeName, String valueAsString) {
    return Boolean.parseBoolean(valueAsString); // return java.lang.Boolean depending on parameter type
  }
}
