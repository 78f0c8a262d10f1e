/*
 * Signals that a required value was missing. Its display message is the value-required text,
 * resolved through the localizer bean.
 */
package jetbrains.mps.webr.runtime.converter;

import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

public class NullConvertException extends ConvertException {
  public NullConvertException(String typeName) {
    // The technical message names the type and the stored string value is empty. The default
    // message is resolved at construction, so the localizer bean must exist then.
    super("Can't convert null to type " + typeName, ((Localizer) ServiceLocator.getBean("localizer")).getDefaultMsg(ID, new Object[0]), null, typeName, "");
  }

  public String getDisplayTypeName() {
    return getTypeName();
  }

  private static final String ID = "jetbrains.webr_dnq.null_converter_exception.value_required";
  public String getDisplayMessage() {
    return ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg(ID, new Object[0]);
  }
}
