/*
 * Computes a character diff of two texts with Differ and applies semantic cleanup. It then formats
 * the result as HTML, using the given CSS classes and inline styles for inserted, deleted and
 * equal runs. Null texts are treated as empty, and the deprecated overload passes null for all
 * three styles.
 */
package jetbrains.mps.webr.runtime.util;

import java.util.LinkedList;

import name.fraser.neil.plaintext.Differ;

/**
 * This util is for rendering diff changes to the page
 */
public class DiffUtil {

  @Deprecated
  public static String toHtmlDiff(String text1, String text2, String insCss, String delCss, String eqCss) {
    return toHtmlDiff(text1, text2, insCss, delCss, eqCss,
                      null, null, null);
  }

  public static String toHtmlDiff(String text1, String text2, String insCss, String delCss, String eqCss,
                                  String insStyle, String delStyle, String eqStyle) {
    Differ differ = new Differ();
    text1 = text1 != null ? text1 : "";
    text2 = text2 != null ? text2 : "";
    LinkedList<Differ.Diff> diffs = differ.diffMain(text1, text2);
    differ.diffCleanupSemantic(diffs);
    return differ.diffPrettyHtml(diffs, Differ.ShowParagraphSign.IN_EMPTY_LINES,
                                 insCss, delCss, eqCss,
                                 insStyle, delStyle, eqStyle);
  }

}
