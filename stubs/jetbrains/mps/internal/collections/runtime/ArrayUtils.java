// Stand-in for the outside collections runtime: only the array conversion this tree calls.
package jetbrains.mps.internal.collections.runtime;

import java.util.List;

public final class ArrayUtils {
  private ArrayUtils() {
  }

  public static int[] toIntArray(List<Integer> list) {
    int[] result = new int[list.size()];
    int i = 0;
    for (Integer value : list) {
      result[i++] = value;
    }
    return result;
  }
}
