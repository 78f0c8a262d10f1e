/*
 * SecurityException that takes a LocalizationObject's default message as its message and keeps the
 * localized one for getLocalizedMessage.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import jetbrains.mps.internationalization.runtime.ILocalizedException;
import jetbrains.mps.internationalization.runtime.LocalizationObject;

public class LocalizedSecurityException extends SecurityException implements ILocalizedException {
  private String localizedMessage;

  public LocalizedSecurityException(LocalizationObject l10nObject) {
    super(l10nObject.getDefaultMessage());
    localizedMessage = l10nObject.getLocalizedMessage();
  }

  public String getLocalizedMessage() {
    return localizedMessage;
  }

  /**
   * Uses the default message, not the localized one that Throwable.toString would show.
   */
  @Override
  public String toString() {
    String className = getClass().getName();
    String message = getMessage();
    return (message != null) ? (className + ": " + message) : className;
  }
}
