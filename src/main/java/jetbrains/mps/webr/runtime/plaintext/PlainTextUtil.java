/*
 * Converts an HTML string to plain text by running a SmartStringBean visitor over the parsed
 * nodes, with whitespace collapsed, non-breaking spaces kept, and link targets optionally written
 * inline.
 */
package jetbrains.mps.webr.runtime.plaintext;

import org.htmlparser.Parser;
import org.htmlparser.scanners.ScriptScanner;
import org.htmlparser.util.ParserException;

public class PlainTextUtil {

  public static String toPlainText(String htmlText) {
    return toPlainText(htmlText, true);
  }

  public static String toPlainText(String htmlText, boolean setLinks){
    try {
      Parser parser = new Parser();
      parser.setInputHTML(htmlText);

      // STRICT is a static field, so this setting applies to every htmlparser parser in the JVM,
      // not just this one.
      ScriptScanner.STRICT = false;

      SmartStringBean sb = new SmartStringBean();

      sb.setCollapse(true);
      sb.setLinks(setLinks);
      sb.setReplaceNonBreakingSpaces(false);
      parser.visitAllNodesWith(sb);

      return sb.getStrings();
    } catch (ParserException e) {
      throw new RuntimeException("Can't parse html string", e);
    }
  }
}
