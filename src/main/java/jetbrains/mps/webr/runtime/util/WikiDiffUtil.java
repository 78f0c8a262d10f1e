/*
 * Computes a semantically cleaned character diff of two texts, treating nulls as empty, and
 * renders it as wiki markup. Equal text is copied as is. An insertion of "u" becomes
 * "+{color:green}u{color}+", and a deletion of "a" becomes "--{color:red}a{color}--".
 */
package jetbrains.mps.webr.runtime.util;

import java.util.LinkedList;

import name.fraser.neil.plaintext.Differ;

public final class WikiDiffUtil {

  private WikiDiffUtil() {
  }

  public static String toWikiDiff(String text1, String text2) {
    Differ differ = new Differ();
    text1 = text1 != null ? text1 : "";
    text2 = text2 != null ? text2 : "";
    LinkedList<Differ.Diff> diffs = differ.diffMain(text1, text2);
    differ.diffCleanupSemantic(diffs);
    return diffWiki(differ, diffs);
  }

  private static String diffWiki(Differ differ, LinkedList<Differ.Diff> diffList) {
    differ.diffAddIndex(diffList);
    StringBuilder wiki = new StringBuilder();
    for (Differ.Diff aDiff : diffList) {
      // Equal runs match neither case, so they get no markup on either side.
      switch (aDiff.operation) {
        case INSERT:
          wiki.append("+");
          wiki.append("{color:green}");
          break;
        case DELETE:
          wiki.append("--");
          wiki.append("{color:red}");
          break;
      }


      wiki.append(aDiff.text);

      switch (aDiff.operation) {
        case INSERT:
          wiki.append("{color}");
          wiki.append("+");
          break;
        case DELETE:
          wiki.append("{color}");
          wiki.append("--");
          break;
      }
    }
    return wiki.toString();
  }
}
