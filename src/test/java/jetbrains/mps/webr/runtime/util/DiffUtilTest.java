/*
 * Fixes the markup of toHtmlDiff and toWikiDiff: deleted text comes before inserted text,
 * unchanged runs get their own class, text is HTML-escaped, and a null text counts as empty.
 */
package jetbrains.mps.webr.runtime.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DiffUtilTest {

  @Test
  public void htmlDiffMarksDeletedAndInsertedRuns() {
    // After the two texts come the insert, delete and equal classes, then their styles in the same
    // order; an empty style still writes style="".
    assertEquals("<del class=\"d\" style=\"color:red\">Goo</del><ins class=\"i\" style=\"color:green\">Ba</ins>"
        + "<span class=\"e\" style=\"\">d dog</span>",
        DiffUtil.toHtmlDiff("Good dog", "Bad dog", "i", "d", "e", "color:green", "color:red", ""));
  }

  @Test
  public void htmlDiffWithoutStylesAndWithNullTexts() {
    assertEquals("<ins class=\"i\">a &lt;b&gt;</ins>", DiffUtil.toHtmlDiff(null, "a <b>", "i", "d", "e"));
    assertEquals("<del class=\"d\">x</del>", DiffUtil.toHtmlDiff("x", null, "i", "d", "e"));
    assertEquals("", DiffUtil.toHtmlDiff(null, null, "i", "d", "e"));
  }

  @Test
  public void wikiDiffMarksRunsAfterSemanticCleanup() {
    // From Good dog to Bad dog the common d dog stays, Goo is deleted and Ba is inserted.
    assertEquals("--{color:red}Goo{color}--+{color:green}Ba{color}+d dog", WikiDiffUtil.toWikiDiff("Good dog", "Bad dog"));
    // mouse and sofas share only scattered letters, which the cleanup folds into one whole
    // deletion followed by one whole insertion.
    assertEquals("--{color:red}mouse{color}--+{color:green}sofas{color}+", WikiDiffUtil.toWikiDiff("mouse", "sofas"));
    assertEquals("+{color:green}new{color}+", WikiDiffUtil.toWikiDiff(null, "new"));
  }
}
