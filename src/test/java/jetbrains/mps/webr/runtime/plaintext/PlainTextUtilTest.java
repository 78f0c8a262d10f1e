/*
 * Checks HTML-to-text conversion. Links are written as "< url > " before their text unless links
 * are turned off, bullet lists use "* ", and numbered lists are indented two spaces per level.
 * Tables are laid out in columns padded to the widest cell plus one space, script content is
 * dropped, and empty input gives null.
 */
package jetbrains.mps.webr.runtime.plaintext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PlainTextUtilTest {

  @Test
  public void paragraphLinkNestedListAndTable() {
    String html = "<p>Hello <a href=\"http://example.com/\">site</a></p>"
        + "<ul><li>one<ol><li>inner</li></ol></li><li>two</li></ul>"
        + "<table><tr><td>a</td><td>bbb</td></tr><tr><td>cccc</td><td>d</td></tr></table>";
    // Columns are widest cell plus one: the first is max(1, 4) + 1 = 5 ("a    "), the second
    // max(3, 1) + 1 = 4 ("bbb ").
    assertEquals("Hello< http://example.com/ > site\n"
        + "* one\n"
        + "  1. inner\n"
        + "* two\n"
        + "a    bbb \n"
        + "cccc d   \n", PlainTextUtil.toPlainText(html));
  }

  @Test
  public void withoutLinksScriptDroppedAndEmptyInput() {
    assertEquals("Hello site", PlainTextUtil.toPlainText("<p>Hello <a href=\"http://example.com/\">site</a></p>", false));
    // With links off, the cell holds only "site", padded to width 4 + 1.
    assertEquals("site \n", PlainTextUtil.toPlainText("<table><tr><td><a href=\"http://example.com/\">site</a></td></tr></table>", false));
    // The script body is dropped together with the tags inside its string.
    assertEquals("ab", PlainTextUtil.toPlainText("<p>a<script>var s = '<b>x</b>';</script>b</p>"));
    assertNull(PlainTextUtil.toPlainText(""));
  }

  @Test
  public void tablePadsEmptyAndMissingCells() {
    String html = "<table><tr><th>h</th><td></td><td>x</td></tr><tr><td>two<br>lines</td></tr></table>";
    // <br> splits a cell into two lines, giving the first column width 5 + 1 = 6. The empty column
    // is 0 + 1 = 1 wide, and "x" is 1 + 1 = 2 wide. The second row has only one cell, so its
    // missing cells are padded as blanks: "two" + 3 + 1 + 2 spaces.
    assertEquals("h      x \n"
        + "two      \n"
        + "lines    \n", PlainTextUtil.toPlainText(html));
  }
}
