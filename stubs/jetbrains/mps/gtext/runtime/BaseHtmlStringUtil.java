// Stand-in for the outside text-builder runtime's HTML and string literal escaping helpers.
package jetbrains.mps.gtext.runtime;

public class BaseHtmlStringUtil {
  /**
   * Entity for each char code, null when the char is written as is. Chars past the end are never
   * replaced. Subclasses may edit the entries (by reflection).
   */
  private static final String[] _charsToEntities = new String[128];

  static {
    _charsToEntities['&'] = "&amp;";
    _charsToEntities['<'] = "&lt;";
    _charsToEntities['>'] = "&gt;";
    _charsToEntities['"'] = "&quot;";
    _charsToEntities['\''] = "&#39;";
  }

  public BaseHtmlStringUtil() {
  }

  /**
   * The text of the object with & < > " ' as entities; null gives "".
   */
  public static String html(Object o) {
    if (o == null) {
      return "";
    }
    String s = o.toString();
    StringBuilder sb = null;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      String entity = c < _charsToEntities.length ? _charsToEntities[c] : null;
      if (entity != null) {
        if (sb == null) {
          sb = new StringBuilder(s.length() + 16).append(s, 0, i);
        }
        sb.append(entity);
      } else if (sb != null) {
        sb.append(c);
      }
    }
    return sb == null ? s : sb.toString();
  }

  /**
   * The text escaped for a quoted JavaScript string literal; null gives "".
   */
  public static String stringLiteral(String s) {
    if (s == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }
}
