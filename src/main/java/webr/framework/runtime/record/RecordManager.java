/*
 * Declares conversions between record objects and identifier strings, with a check for each
 * direction.
 */
package webr.framework.runtime.record;

public interface RecordManager {
  boolean isRecord(Object value);

  String toIdString(Object value);

  boolean isRecordClassName(String idPart);

  Object toRecord(String idPart);
}
