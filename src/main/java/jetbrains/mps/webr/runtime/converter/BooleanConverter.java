/*
 * Converts primitive boolean values to and from text, and accepts only the type name boolean.
 */
package jetbrains.mps.webr.runtime.converter;

public class BooleanConverter extends FixedClassConverter {
  public BooleanConverter() {
    super(Boolean.TYPE);
  }

  public String toString(Object value) {
    return doToString((Boolean) value);
  }

  private String doToString(boolean value) {
    return String.valueOf(value);
  }

  /**
   * Never throws: null, empty text or any text other than true in any case yields false.
   */
  public Object fromString(String typeName, String valueAsString) {
    return Boolean.parseBoolean(valueAsString); // return java.lang.Boolean depending on parameter type
  }
}
