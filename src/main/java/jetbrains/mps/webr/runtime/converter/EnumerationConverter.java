/*
 * Converts enum constants to and from their names. It accepts any type name that the thread
 * context class loader resolves to an enum class, and loads with initialization on, so static
 * initializers run on the first check.
 */
package jetbrains.mps.webr.runtime.converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnumerationConverter implements TypeConverter {
  protected static Log log = LogFactory.getLog(EnumerationConverter.class);

  /**
   * Any exception while loading, such as an unknown class name, counts as not accepted instead of
   * propagating.
   */
  public boolean accepts(String type) {
    try {
      return Class.forName(type, true,
        Thread.currentThread().getContextClassLoader()).isEnum();
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * The concatenation yields "null" for a null value, and otherwise the enum's toString.
   */
  public String toString(Object value) {
    return value+"";
  }

  /**
   * Empty or null text gives null. A name that matches no constant is logged at debug level and
   * reported as a WrongFormatException, with the type name used as the display name.
   */
  public Object fromString(String typeName, String valueAsString) {
    if ("".equals(valueAsString)) valueAsString = null;
    if (valueAsString == null) return null;
    try {
      return Enum.valueOf((Class<Enum>) Class.forName(typeName, true,
          Thread.currentThread().getContextClassLoader()), valueAsString);
    } catch (Exception ex) {
      if (log.isDebugEnabled()) log.debug("Enum covert error", ex);
      throw new WrongFormatException(typeName, typeName, valueAsString);
    }
  }
}
