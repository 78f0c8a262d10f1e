/*
 * Converts Character wrapper values to and from text, and maps null or empty text to null.
 */
package jetbrains.mps.webr.runtime.converter;

public class Java_lang_CharacterConverter extends FixedClassConverter {
  public Java_lang_CharacterConverter() {
    super(Character.class);
  }

  public String toString(Object value) {
    return doToString((Character) value);
  }

  private String doToString(Character value) {
    return String.valueOf(value);
  }

  public Object fromString(String typeName, String valueAsString) {
    if ("".equals(valueAsString)) valueAsString = null;
    if (valueAsString == null) return null;

    // Only the first character is kept, so "xyz" becomes 'x'. The empty check runs first, so
    // charAt(0) never sees an empty string.
    return valueAsString.charAt(0); // return java.lang.Character depending on parameter type
  }
}
