package webr.framework.function;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

import jetbrains.mps.gtext.runtime.BaseHtmlStringUtil;

/**
 * Provide escaping methods for using inside of WebR-script.
 *
 * Methods suffixed with Old are the regexp-based variants.
 */
public final class HtmlStringUtil extends BaseHtmlStringUtil {

  /** @noinspection UnusedDeclaration*/
  public enum EscapeKind {
    ESCAPE_HTML,
    ESCAPE_STRING_LITERAL,

    // Newlines are replaced with spaces
    SINGLE_LINE,


    DOUBLE_TO_SINGLE_QUOTES,
    SINGLE_LINE_AND_DOUBLE_TO_SINGLE_QUOTES
  }

  private HtmlStringUtil() {
    // prohibit object creation
  }

  /**
   * Used only by the regexp-based Old variants.
   */
  private static final Pattern _newLine = Pattern.compile("\n");
  private static final Pattern _doubleQuote = Pattern.compile("\"");

  /**
   * Null gives an empty string. Only '\n' is replaced, so "a\r\nb" becomes "a\r b".
   */
  public static String singleLine(String s) {
    if (s == null) {
      return EMPTY_STRING; // NPEs are bad
    }

    return s.replace('\n', ' ');
  }

  public static String singleLineOld(String string) {
    if (string == null) {
      return EMPTY_STRING; // NPEs are bad
    }
    return _newLine.matcher(string).replaceAll(" ");
  }

  public static String doubleToSingleQuotes(String s) {
    if (s == null) {
      return EMPTY_STRING; // NPEs are bad
    }

    return s.replace('"', '\'');
  }

  public static String doubleToSingleQuotesOld(String string) {
    if (string == null) {
      return EMPTY_STRING; // NPEs are bad
    }
    return _doubleQuote.matcher(string).replaceAll("'");
  }

  /**
   * Null input gives an empty string, because singleLine handles it first.
   */
  public static String singleLineAnddoubleToSingleQuotes(String string) {
    return doubleToSingleQuotes(singleLine(string));
  }

  public static String singleLineAnddoubleToSingleQuotesOld(String string) {
    return doubleToSingleQuotesOld(singleLineOld(string));
  }

  /** Delegates to the base implementation.
   * @see BaseHtmlStringUtil#html(Object) */
  public static String html(Object s) {
    return BaseHtmlStringUtil.html(s);
  }

  // Surrogate chars are excluded from the base class entity map, so they are never replaced by entities
  static {
    // This clears entries in the base class's own static array, so it changes html() for every
    // caller of BaseHtmlStringUtil. If the lookup fails, the trace is printed and the base mapping
    // stays unchanged.
    try {
      Class cl = BaseHtmlStringUtil.class;
      Field field = cl.getDeclaredField("_charsToEntities");
      field.setAccessible(true);
      String[] charMap = (String[]) field.get(null);
      // Indices are char codes, so only entries in the surrogate range are cleared.
      for (int i = 0; i < charMap.length; i++) {
        if (Character.isHighSurrogate((char) i) || Character.isLowSurrogate((char) i)) {
          charMap[i] = null;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private static final String EMPTY_STRING = "";

}
