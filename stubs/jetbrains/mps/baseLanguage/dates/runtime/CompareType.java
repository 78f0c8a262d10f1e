// Stand-in for the outside dates runtime: the comparison kinds this tree uses.
package jetbrains.mps.baseLanguage.dates.runtime;

public enum CompareType {
  LT {
    boolean holds(int comparison) {
      return comparison < 0;
    }
  };

  /**
   * Whether the relation holds for a comparison result (negative, zero or positive).
   */
  abstract boolean holds(int comparison);
}
