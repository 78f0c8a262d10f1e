/*
 * Converts primitive char values to and from text, and rejects empty text the same way as null.
 */
package jetbrains.mps.webr.runtime.converter;

public class CharConverter extends FixedClassConverter {
  public CharConverter() {
    super(Character.TYPE);
  }

  public String toString(Object value) {
    return doToString((Character) value);
  }

  private String doToString(char value) {
    return String.valueOf(value);
  }

  public Object fromString(String typeName, String valueAsString) {
    if ("".equals(valueAsString)) valueAsString = null;
    if (valueAsString == null) {
      throw new NullConvertException(typeName);
    }

    // Only the first character counts, so "abc" yields 'a'. Empty text was mapped to null above,
    // so charAt(0) never sees it.
    return valueAsString.charAt(0); // return java.lang.Character depending on parameter type
  }
}
