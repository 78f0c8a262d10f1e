/*
 * Converts persistent records to and from id strings. Type checks and both conversions go to the
 * recordManager bean, which is fetched from ServiceLocator on each call.
 */
package jetbrains.mps.webr.runtime.converter;

import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.runtime.record.RecordManager;

public class PersistentClassConverter implements TypeConverter {
  public boolean accepts(String typeName) {
    return ((RecordManager) ServiceLocator.getBean("recordManager")).isRecordClassName(typeName);
  }

  public String toString(Object value) {
    return ((RecordManager) ServiceLocator.getBean("recordManager")).toIdString(value);
  }

  public Object fromString(String typeName, String valueAsString) {
    if ("".equals(valueAsString)) valueAsString = null;
    // Empty or null text yields null without calling the record manager. Any other text goes to
    // toRecord as an id.
    if (valueAsString == null) return null;

    return ((RecordManager) ServiceLocator.getBean("recordManager")).toRecord(valueAsString);
  }
}
