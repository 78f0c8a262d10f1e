// Stand-in for the outside internationalization runtime's message key with arguments.
package jetbrains.mps.internationalization.runtime;

import jetbrains.springframework.configuration.runtime.ServiceLocator;

/**
 * The texts are made on each call by the "localizer" bean.
 */
public class LocalizationObject implements Localization {
  private final String key;
  private final Object[] args;

  public LocalizationObject(String key, Object[] args) {
    this.key = key;
    this.args = args == null ? new Object[0] : args;
  }

  public String getDefaultMessage() {
    return getLocalizer().getDefaultMsg(key, args);
  }

  public String getLocalizedMessage() {
    return getLocalizer().localizedMsg(key, args);
  }

  private static Localizer getLocalizer() {
    return (Localizer) ServiceLocator.getBean("localizer");
  }
}
