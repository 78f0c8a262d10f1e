// Stand-in for the outside internationalization runtime's message localizer (bean "localizer").
package jetbrains.mps.internationalization.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.gtext.runtime.TBaseBuilderContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Messages come from the properties bundle named by bundleName on the classpath ("messages" gives
 * messages.properties, messages_de.properties, ...). Placeholders are filled by position: {0}, {1}
 * take that argument, a named one ({reload}) takes the argument at its place among the distinct
 * names of the message. A placeholder without an argument stays as written.
 */
public class Localizer {
  private static final Log log = LogFactory.getLog(Localizer.class);
  private static final ResourceBundle.Control CONTROL =
    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

  private String bundleName = "messages";
  private Locale locale = Locale.getDefault();

  public String getBundleName() {
    return bundleName;
  }

  public void setBundleName(String bundleName) {
    this.bundleName = bundleName;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  public String localizedMsg(String key, Object... args) {
    return format(getPattern(key, locale), args);
  }

  /**
   * The message from the base bundle, without a locale suffix.
   */
  public String getDefaultMsg(String key, Object... args) {
    return format(getPattern(key, Locale.ROOT), args);
  }

  /**
   * Appends the message to the context. An argument that is a _void_P1_E0 is invoked with the
   * context at its placeholder, any other is appended as text.
   */
  @SuppressWarnings("unchecked")
  public void localizedMsgForTemplateContent(String key, TBaseBuilderContext context, Object[] args) {
    for (Object part : parse(getPattern(key, locale), args)) {
      if (part instanceof String) {
        context.append((String) part);
      } else {
        Object arg = args[(Integer) part];
        if (arg instanceof _FunctionTypes._void_P1_E0) {
          ((_FunctionTypes._void_P1_E0) arg).invoke(context);
        } else {
          context.append(String.valueOf(arg));
        }
      }
    }
  }

  private String getPattern(String key, Locale locale) {
    try {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      if (loader == null) {
        loader = Localizer.class.getClassLoader();
      }
      return ResourceBundle.getBundle(bundleName, locale, loader, CONTROL).getString(key);
    } catch (MissingResourceException e) {
      if (log.isWarnEnabled()) {
        log.warn("No message [" + key + "] in bundle [" + bundleName + "] for locale [" + locale + "]");
      }
      return key;
    }
  }

  private static String format(String pattern, Object[] args) {
    StringBuilder sb = new StringBuilder();
    for (Object part : parse(pattern, args)) {
      sb.append(part instanceof String ? (String) part : String.valueOf(args[(Integer) part]));
    }
    return sb.toString();
  }

  /**
   * Splits the pattern into literal strings and Integer indexes of the arguments to put between.
   */
  private static List<Object> parse(String pattern, Object[] args) {
    int argCount = args == null ? 0 : args.length;
    List<Object> parts = new ArrayList<Object>();
    List<String> names = new ArrayList<String>();
    int pos = 0;
    while (pos < pattern.length()) {
      int open = pattern.indexOf('{', pos);
      int close = open < 0 ? -1 : pattern.indexOf('}', open + 1);
      if (close < 0) {
        parts.add(pattern.substring(pos));
        break;
      }
      if (open > pos) {
        parts.add(pattern.substring(pos, open));
      }
      String name = pattern.substring(open + 1, close);
      int index = -1;
      if (name.matches("\\d{1,9}")) {
        index = Integer.parseInt(name);
      } else if (!name.isEmpty()) {
        if (!names.contains(name)) {
          names.add(name);
        }
        index = names.indexOf(name);
      }
      parts.add(index >= 0 && index < argCount ? (Object) index : pattern.substring(open, close + 1));
      pos = close + 1;
    }
    return parts;
  }
}
