/*
 * Builds identifier strings from a parameter name and values, used for HTML element ids and
 * parameter names, and masks password values. Each non-null value is turned into text by the
 * "typeConvertManager" bean from ServiceLocator. It is then prefixed with '_', and any '-' in it
 * is replaced by '_'.
 */
package jetbrains.mps.webr.runtime.util;

import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

public class ParameterUtil {
  public static final String NON_EMPTY_PASSWORD = "Password is defined";

  private ParameterUtil() {

  }

  public static String getHtmlComponentId(String paramName, Object... parameters) {
    return "id_" + getParameterString(paramName, parameters);
  }

  public static String getParameterStringWithPost(String paramName, boolean withPost, Object... parameters) {
    // Without post the name gets a '-' prefix; getParameterStringWithPostDirect never adds one.
    return withPost ? getParameterString(paramName, parameters) : "-" + getParameterString(paramName, parameters);
  }

  /*
   * get parameter string directly for the post-string construction, i.e. return parameter value without '-' prefix
   */
  public static String getParameterStringWithPostDirect(String paramName, Object... parameters) {
    return getParameterString(paramName, parameters);
  }

  public static String getParameterString(String paramName, Object... parameters) {
    StringBuilder buffer = new StringBuilder(paramName);
    // Null values are skipped, so ("p", null, 1) and ("p", 1) give the same string. If the
    // converter renders 1 and "a-b" as "1" and "a-b", then ("p", 1, "a-b") gives "p_1_a_b".
    for (Object parameter : parameters) {
      if (parameter != null) {
        appendSingleElement(buffer, parameter);
      }
    }

    return buffer.toString();
  }

  private static void appendSingleElement(StringBuilder buffer, Object parameter) {
    buffer.append("_");
    String parameterString = ((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(parameter);

    appendSafeString(buffer, parameterString);
  }

  /**
   * Replaces '-' to '_'
   * @param buffer    builder
   * @param parameterString    current value
   */
  private static void appendSafeString(StringBuilder buffer, String parameterString) {
    // The replace call is skipped when the value holds no '-'.
    if (parameterString.indexOf('-') == -1) {
      buffer.append(parameterString);
    } else {
      String newValue = parameterString.replace('-', '_');
      buffer.append(newValue);
    }
  }

  /**
   * Null and the empty string pass through unchanged. Any other value, String or not, is replaced
   * by NON_EMPTY_PASSWORD.
   */
  public static Object wrapPasswordValue(Object value) {
    if (value == null) {
      return value;
    }
    if (value instanceof String && isEmpty((String) value)) {
      return value;
    }
    return NON_EMPTY_PASSWORD;
  }

  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }
}
