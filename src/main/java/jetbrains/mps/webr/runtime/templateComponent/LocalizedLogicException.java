/*
 * Logic exception carrying two messages from a Localization. The default message becomes the
 * ordinary exception message, and the localized one is kept for getLocalizedMessage.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import jetbrains.mps.internationalization.runtime.ILocalizedException;
import jetbrains.mps.internationalization.runtime.Localization;
import jetbrains.mps.internationalization.runtime.LocalizationObject;

public class LocalizedLogicException extends LogicException implements ILocalizedException {
  private String localizedMessage;

  public LocalizedLogicException(Localization l10n) {
    super(l10n.getDefaultMessage());
    localizedMessage = l10n.getLocalizedMessage();
  }

  public LocalizedLogicException(Localization l10n, Exception e) {
    super(l10n.getDefaultMessage(), e);
    localizedMessage = l10n.getLocalizedMessage();
  }

  public LocalizedLogicException(Exception e) {
    // Wraps a bare exception with a localization whose single argument is the cause's message.
    this(new LocalizationObject("LocalizedLogicException.Logic_error_caused_by_{0}", new Object[]{e.getMessage()}), e);
  }

  public String getLocalizedMessage() {
    return localizedMessage;
  }

  /**
   * Built from getMessage, the default message, whereas Throwable.toString would use
   * getLocalizedMessage and show the localized text.
   */
  @Override
  public String toString() {
    String className = getClass().getName();
    String message = getMessage();
    return (message != null) ? (className + ": " + message) : className;
  }
}
