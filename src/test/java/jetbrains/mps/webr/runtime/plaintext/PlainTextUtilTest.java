package jetbrains.mps.webr.runtime.plaintext;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlainTextUtilTest {

  @Test
  public void paragraphLinkNestedListAndTable() {
    String html = "<p>Hello <a href=\"http://example.com/\">site</a></p>"
        + "<ul><li>one<ol><li>inner</li></ol></li><li>two</li></ul>"
        + "<table><tr><td>a</td><td>bbb</td></tr><tr><td>cccc</td><td>d</td></tr></table>";
    assertEquals("Hello< http://example.com/ > site\n"
        + "* one\n"
        + "  1. inner\n"
        + "* two\n"
        + "a    bbb \n"
        + "cccc d   \n", PlainTextUtil.toPlainText(html));
  }
}
