/*
 * Routes each conversion to the first registered TypeConverter that accepts the type name, and
 * caches that choice per name in a concurrent map. Serialization picks the converter from the
 * value's runtime class, so boxed values reach the wrapper converters. Parsing uses the type name
 * the caller gives, which may name a primitive. setTypeConverters must run before any conversion.
 */
package jetbrains.mps.webr.runtime.converter;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TypeConvertManager {
  private List<TypeConverter> myTypeConverters;

  private ConcurrentMap<String, TypeConverter> myTypeConvertersCache = new ConcurrentHashMap<String, TypeConverter>();

  public void setTypeConverters(List<TypeConverter> typeConverters) {
    myTypeConverters = typeConverters;
  }

  public String toString(Object value) {
    String valueAsString = "";
    // Null becomes the empty string without any converter lookup.
    if (value != null) {
      String typeName = value.getClass().getName();
      valueAsString = getTypeConverter(typeName).toString(value);
    }
    return valueAsString;
  }

  public Object fromString(String valueAsString, String typeName) {
    return getTypeConverter(typeName).fromString(typeName, valueAsString);
  }

  /**
   * List order decides which converter wins when several accept a name. Two threads may both scan,
   * but putIfAbsent keeps the first cached entry. Names that no converter accepts are never
   * cached, so they are rescanned every time before the exception.
   */
  private TypeConverter getTypeConverter(String typeName) {
    TypeConverter typeConverter = myTypeConvertersCache.get(typeName);
    if (typeConverter != null) return typeConverter;
    for (TypeConverter tc : myTypeConverters) {
      if (tc.accepts(typeName)) {
        myTypeConvertersCache.putIfAbsent(typeName, tc);
        return tc;
      }
    }
    throw new UnsupportedOperationException("Can't convert " + typeName);
  }
}
