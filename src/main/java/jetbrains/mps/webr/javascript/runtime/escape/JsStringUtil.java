package jetbrains.mps.webr.javascript.runtime.escape;

/**
 * Escapes text for a double-quoted JavaScript string literal that may sit inside a CDATA section
 * or a script tag.
 */
public class JsStringUtil {

  public static String stringLiteral(String text) {
    if (text == null) {
      return "";
    }
    StringBuilder result = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '\\': result.append("\\\\"); break;
        case '"': result.append("\\\""); break;
        case '\'': result.append("\\'"); break;
        case '\n': result.append("\\n"); break;
        case '\r': result.append("\\r"); break;
        case '\t': result.append("\\t"); break;
        default:
          if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
            result.append(String.format("\\u%04x", (int) c));
          } else {
            result.append(c);
          }
      }
    }
    return result.toString();
  }
}
