/*
 * Holds a query parameter's name, value and encoded flag. The converting constructors turn the
 * value into a string through a TypeConvertManager and refuse transient entities that are still
 * new.
 */
package jetbrains.mps.webr.runtime.uri;

import jetbrains.exodus.database.TransientEntity;
import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

public final class QueryParameter {
  private final String myName;
  private final Object myValue;
  private final boolean myEncoded;

  /**
   * Keeps the value as given, with no conversion and no new-entity check, and marks it encoded.
   */
  public QueryParameter(String name, Object value) {
    myName = name;
    myValue = value;
    myEncoded = true;
  }

  public QueryParameter(String name, Object value, TypeConvertManager typeConvertManager) {
    this(name, value, typeConvertManager, true);
  }

  public QueryParameter(String name, Object value, TypeConvertManager typeConvertManager, boolean encoded) {
    this(name, value, typeConvertManager, encoded, true);
  }

  private QueryParameter(String name, Object value, TypeConvertManager typeConvertManager, boolean encoded, boolean checkIsNew) {
    myName = name;
    myEncoded = encoded;
    // Every public path passes checkIsNew as true, so a new TransientEntity always throws here
    // before any conversion is attempted.
    if (checkIsNew && value instanceof TransientEntity && ((TransientEntity) value).isNew()) {
      throw new IllegalArgumentException("Webr application design problem: attempt to pass not saved transient entity as an argument to the action");
    }
    myValue = typeConvertManager.toString(value);
  }

  public String getName() {
    return myName;
  }

  public Object getValue() {
    return myValue;
  }

  public boolean isEncoded() {
    return myEncoded;
  }

  /**
   * Fetches the converter as the "typeConvertManager" bean from ServiceLocator; the value is
   * converted and marked encoded.
   */
  public static QueryParameter newQueryParameter(String name, Object value) {
    return new QueryParameter(name, value, (TypeConvertManager) ServiceLocator.getBean("typeConvertManager"));
  }
}
