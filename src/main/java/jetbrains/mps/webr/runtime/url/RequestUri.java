/*
 * Splits a request path at '/' once, in the constructor, and answers element and tail queries from
 * the cached slash positions. The two-argument form also records a context path, which getFullUri
 * puts in front of the path.
 */
package jetbrains.mps.webr.runtime.url;

import java.util.ArrayList;
import java.util.List;

import jetbrains.mps.internal.collections.runtime.ArrayUtils;
import jetbrains.mps.internal.collections.runtime.ListSequence;

import org.apache.commons.lang.StringUtils;

public class RequestUri {

  private String shortUri;
  private String contextPath;
  /**
   * Slash positions, preceded by -1 when the path does not start with '/' and followed by the path
   * length, so element i lies between entries i and i+1. It stays null for a null or empty path.
   */
  private int[] slashIndeces;

  public RequestUri(String uri) {
    shortUri = uri;
    if (uri != null && uri.length() > 0) {

      int len = uri.length();

      List<Integer> list = ListSequence.fromList(new ArrayList<Integer>());

      // "a/b" gives [-1, 1, 3] and "/a/b" gives [0, 2, 4], two elements each.
      if (uri.charAt(0) != '/') {
        ListSequence.fromList(list).addElement(-1);
      }


      for (int i = 0; i < len; ) {
        int indexOf = uri.indexOf('/', i);
        if (indexOf != -1) {
          i = indexOf + 1;
          ListSequence.fromList(list).addElement(indexOf);
        } else {
          i = len;
        }
      }

      // for the last element
      ListSequence.fromList(list).addElement(uri.length());

      slashIndeces = ArrayUtils.toIntArray(ListSequence.fromList(list));
    }
  }

  public RequestUri(String contextPath, String uri) {
    this(uri);
    this.contextPath = contextPath;
  }

  public String getElement(int i) {
    // The empty check comes first because the slash array is null for an empty path. Valid indices
    // run from 0 to length - 2.
    if (isEmpty(shortUri) || i < 0 || i >= slashIndeces.length - 1) {
      return null;
    }
    // Adjacent entries mark an empty element, as in "//" or after a trailing slash, and that
    // element yields null.
    if (slashIndeces[i] + 1 < slashIndeces[i + 1]) {
      return StringUtils.substring(shortUri, slashIndeces[i] + 1, slashIndeces[i + 1]);
    } else {
      return null;
    }
  }

  public String getTail(int leaveElemetsInBeginning) {
    return getTail(leaveElemetsInBeginning, true);
  }

  public String getTail(int leaveElemetsInBeginning, boolean withSlash) {
    if (isEmptyPath(shortUri) || leaveElemetsInBeginning >= slashIndeces.length - 1) {
      return null;
    }
    if (leaveElemetsInBeginning < 0) {
      return shortUri;
    } else {
      // For "/a/b", getTail(1) gives "/b", or "b" without the slash. When the slash is kept,
      // max(0, …) turns the -1 entry into 0.
      return StringUtils.substring(shortUri, Math.max(0, slashIndeces[leaveElemetsInBeginning] + (withSlash ? 0 : 1)));
    }
  }

  public String getContextPath() {
    return contextPath;
  }

  public String getShortUri() {
    return shortUri;
  }

  public String getFullUri() {
    return contextPath + shortUri;
  }

  @Override
  public String toString() {
    return shortUri;
  }

  public static boolean isEmptyPath(String url) {
    return url == null || url.length() == 0;
  }

  public static boolean isEmpty(String url) {
    return url == null || url.length() == 0;
  }
}
