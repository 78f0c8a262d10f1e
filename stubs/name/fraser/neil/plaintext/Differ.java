// Stand-in for the outside plain-text differ: hands the diffing on to diff-match-patch.
package name.fraser.neil.plaintext;

import java.util.LinkedList;
import java.util.List;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

public class Differ {
  private final DiffMatchPatch dmp = new DiffMatchPatch();

  public enum Operation {
    DELETE, INSERT, EQUAL
  }

  /**
   * Where newlines get a visible paragraph sign in diffPrettyHtml.
   */
  public enum ShowParagraphSign {
    /** Only a newline that ends an empty line, so inserted or deleted blank lines can be seen. */
    IN_EMPTY_LINES
  }

  public static class Diff {
    public Operation operation;
    public String text;
    /** Set by diffAddIndex: where the text sits in the new text (a deletion: where it was cut). */
    public int index;

    public Diff(Operation operation, String text) {
      this.operation = operation;
      this.text = text;
    }

    public String toString() {
      return "Diff(" + operation + ",\"" + text + "\")";
    }
  }

  public LinkedList<Diff> diffMain(String text1, String text2) {
    return fromDmp(dmp.diffMain(text1, text2));
  }

  /**
   * Rewrites the list in place into fewer, human-readable edits.
   */
  public void diffCleanupSemantic(LinkedList<Diff> diffs) {
    LinkedList<DiffMatchPatch.Diff> converted = toDmp(diffs);
    dmp.diffCleanupSemantic(converted);
    diffs.clear();
    diffs.addAll(fromDmp(converted));
  }

  /**
   * Fills each diff's index with its offset in the new text; a deletion gets the offset it was
   * removed at.
   */
  public void diffAddIndex(LinkedList<Diff> diffs) {
    int position = 0;
    for (Diff diff : diffs) {
      diff.index = position;
      if (diff.operation != Operation.DELETE) {
        position += diff.text.length();
      }
    }
  }

  /**
   * Inserted text as {@code <ins>}, deleted as {@code <del>}, unchanged as {@code <span>}, each with
   * its class and style when not null; text is HTML-escaped and newlines become {@code <br>}.
   */
  public String diffPrettyHtml(List<Diff> diffs, ShowParagraphSign paragraphSign,
                               String insCss, String delCss, String eqCss,
                               String insStyle, String delStyle, String eqStyle) {
    StringBuilder html = new StringBuilder();
    boolean atLineStart = true;
    for (Diff diff : diffs) {
      String tag;
      String css;
      String style;
      switch (diff.operation) {
        case INSERT:
          tag = "ins";
          css = insCss;
          style = insStyle;
          break;
        case DELETE:
          tag = "del";
          css = delCss;
          style = delStyle;
          break;
        default:
          tag = "span";
          css = eqCss;
          style = eqStyle;
          break;
      }
      html.append('<').append(tag);
      if (css != null) {
        html.append(" class=\"");
        escape(css, html);
        html.append('"');
      }
      if (style != null) {
        html.append(" style=\"");
        escape(style, html);
        html.append('"');
      }
      html.append('>');
      String text = diff.text;
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        if (c == '\r') {
          continue;
        }
        if (c == '\n') {
          if (atLineStart && paragraphSign == ShowParagraphSign.IN_EMPTY_LINES) {
            html.append("&para;");
          }
          html.append("<br>");
          atLineStart = true;
        } else {
          escape(String.valueOf(c), html);
          atLineStart = false;
        }
      }
      html.append("</").append(tag).append('>');
    }
    return html.toString();
  }

  private static void escape(String s, StringBuilder out) {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':
          out.append("&amp;");
          break;
        case '<':
          out.append("&lt;");
          break;
        case '>':
          out.append("&gt;");
          break;
        case '"':
          out.append("&quot;");
          break;
        default:
          out.append(c);
          break;
      }
    }
  }

  private static LinkedList<Diff> fromDmp(List<DiffMatchPatch.Diff> diffs) {
    LinkedList<Diff> result = new LinkedList<Diff>();
    for (DiffMatchPatch.Diff diff : diffs) {
      result.add(new Diff(Operation.valueOf(diff.operation.name()), diff.text));
    }
    return result;
  }

  private static LinkedList<DiffMatchPatch.Diff> toDmp(List<Diff> diffs) {
    LinkedList<DiffMatchPatch.Diff> result = new LinkedList<DiffMatchPatch.Diff>();
    for (Diff diff : diffs) {
      result.add(new DiffMatchPatch.Diff(DiffMatchPatch.Operation.valueOf(diff.operation.name()), diff.text));
    }
    return result;
  }
}
