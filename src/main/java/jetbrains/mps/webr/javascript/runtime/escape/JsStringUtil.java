package jetbrains.mps.webr.javascript.runtime.escape;

import jetbrains.mps.gtext.runtime.BaseHtmlStringUtil;

/**
 * Escapes text for a double-quoted JavaScript string literal that may sit inside a CDATA section
 * or a script tag.
 */
public class JsStringUtil {

  public static String stringLiteral(String text) {
    String literal = BaseHtmlStringUtil.stringLiteral(text);
    StringBuilder result = new StringBuilder(literal.length() + 16);
    for (int i = 0; i < literal.length(); i++) {
      char c = literal.charAt(i);
      if (c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
        result.append(String.format("\\u%04x", (int) c));
      } else {
        result.append(c);
      }
    }
    return result.toString();
  }
}
