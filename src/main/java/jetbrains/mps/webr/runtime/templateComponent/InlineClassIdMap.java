/*
 * Shortens identifiers: the shared instance from getInstance maps each long id to a short one,
 * numbered in order of first request and encoded by formId. With resource bundling off, getId
 * returns the long id unchanged. getId is synchronized, so the map and the numbering stay
 * consistent across threads.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.HashMap;
import java.util.Map;

import jetbrains.mps.internal.collections.runtime.MapSequence;

public class InlineClassIdMap {
  private static InlineClassIdMap instance;
  private static char[] alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
  private Map<String, String> map = MapSequence.fromMap(new HashMap<String, String>());

  public InlineClassIdMap() {
  }

  public synchronized String getId(String longId) {
    if (!(LinkUtil.useResourceBundle())) {
      return longId;
    }
    String shortId = MapSequence.fromMap(map).get(longId);
    if (shortId == null) {
      // Numbering starts at 1, not 0, so the first id is "b_" and never a bare "_".
      shortId = formId(MapSequence.fromMap(map).count() + 1);
      MapSequence.fromMap(map).put(longId, shortId);
    }
    return shortId;
  }

  /**
   * Lazy singleton, created under the class lock.
   */
  public static synchronized InlineClassIdMap getInstance() {
    if (instance == null) {
      instance = new InlineClassIdMap();
    }
    return instance;
  }

  /**
   * Writes value in base 62 over alphabet, least significant digit first, then appends '_': 1
   * gives "b_", and 62 gives "ab_".
   */
  private static String formId(int value) {
    StringBuilder sb = new StringBuilder();
    for (; value != 0; value = value / alphabet.length) {
      sb.append(alphabet[value % alphabet.length]);
    }
    sb.append('_');
    return sb.toString();
  }
}
