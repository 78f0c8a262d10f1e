/*
 * Resolves configuration placeholders from the current web container's servlet context init
 * parameters first. It falls back to the inherited resolution, with system properties set to
 * override mode.
 */
package webr.framework.controller;

import java.util.Properties;

import javax.servlet.ServletContext;

import jetbrains.springframework.configuration.runtime.PlaceholderResolver;

public class LocalContextPropertyPlaceholderConfigurer extends PlaceholderResolver {

  public LocalContextPropertyPlaceholderConfigurer() {
    this.setSystemPropertiesMode(
      SYSTEM_PROPERTIES_MODE_OVERRIDE);
  }

  /**
   * Needs a current container from WebLocalScope. An init parameter with the placeholder's name
   * wins over properties.
   */
  protected String resolvePlaceholder(String placeholder, Properties props) {
    ServletContext servletContext = WebLocalScope.getContainer().getContext();
    String value = servletContext.getInitParameter(placeholder);
    if (value == null)
      value = super.resolvePlaceholder(placeholder, props);
    return value;
  }
}
