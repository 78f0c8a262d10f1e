/*
 * Format error whose display type name comes from a localization id, looked up through the
 * localizer bean from ServiceLocator. The constructor stores the default-message text in the base
 * fields. The getters resolve the id again on every call with localizedMsg, so they do not use
 * those stored values.
 */
package jetbrains.mps.webr.runtime.converter;

import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

public class LocalizedWrongFormatException extends WrongFormatException {
  private String displayTypeNameLocalizationId;

  public LocalizedWrongFormatException(String typeName, String displayTypeNameLocalizationId, String stringValue) {
    // The default message is resolved here at construction, so the localizer bean must already be
    // registered when the exception is built.
    super(typeName, ((Localizer) ServiceLocator.getBean("localizer")).getDefaultMsg(displayTypeNameLocalizationId, new Object[0]), stringValue);
    this.displayTypeNameLocalizationId = displayTypeNameLocalizationId;
  }

  private static final String VALUE_EXPECTED_ID = "jetbrains.webr_dnq.wrong_format_exception.value_expected";

  public String getDisplayTypeName() {
    return ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg(displayTypeNameLocalizationId, new Object[0]);
  }

  /**
   * Two lookups are nested: the type name text is resolved first and then passed as the argument
   * of the value-expected message.
   */
  public String getDisplayMessage() {
    return ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg(VALUE_EXPECTED_ID, new Object[]{((Localizer) ServiceLocator.getBean("localizer")).localizedMsg(displayTypeNameLocalizationId, new Object[0])});
  }
}
