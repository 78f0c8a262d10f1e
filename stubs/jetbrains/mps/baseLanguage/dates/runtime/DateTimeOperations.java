// Stand-in for the outside dates runtime: only the members this tree calls.
package jetbrains.mps.baseLanguage.dates.runtime;

import org.joda.time.DateTimeField;
import org.joda.time.DateTimeFieldType;
import org.joda.time.chrono.ISOChronology;

public final class DateTimeOperations {
  private DateTimeOperations() {
  }

  /**
   * Compares two instants in milliseconds after cutting both down to the precision of the given
   * field (millisOfSecond keeps them as they are).
   */
  public static boolean compare(Long left, CompareType type, Long right, DateTimeFieldType precision) {
    long a = left;
    long b = right;
    if (precision != null) {
      DateTimeField field = precision.getField(ISOChronology.getInstanceUTC());
      a = field.roundFloor(a);
      b = field.roundFloor(b);
    }
    return type.holds(a < b ? -1 : (a == b ? 0 : 1));
  }
}
