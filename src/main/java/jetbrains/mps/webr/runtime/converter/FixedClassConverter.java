/*
 * Base for converters bound to one class. A type name is accepted only on an exact match with
 * Class.getName.
 */
package jetbrains.mps.webr.runtime.converter;

public abstract class FixedClassConverter implements TypeConverter {
  private Class myType;

  protected FixedClassConverter(Class type) {
    myType = type;
  }

  public boolean accepts(String type) {
    return myType.getName().equals(type);
  }
}
