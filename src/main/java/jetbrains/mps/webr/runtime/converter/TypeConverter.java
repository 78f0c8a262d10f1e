/*
 * Contract for converting one type to and from text, where accepts selects the converter by type
 * name.
 */
package jetbrains.mps.webr.runtime.converter;

public interface TypeConverter {
  boolean accepts(String typeName);

  String toString(Object value);

  Object fromString(String typeName, String valueAsString);
}
