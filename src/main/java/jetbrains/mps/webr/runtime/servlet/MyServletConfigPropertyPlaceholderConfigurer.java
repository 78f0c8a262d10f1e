package jetbrains.mps.webr.runtime.servlet;

import java.util.Properties;

import javax.servlet.ServletConfig;

import jetbrains.springframework.configuration.runtime.PlaceholderResolver;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Just a {@link PlaceholderResolver} with also resolution of Servlet configuration parameters.
 *
 * @see PlaceholderResolver
 */
@Deprecated
@SuppressWarnings("deprecation")
public class MyServletConfigPropertyPlaceholderConfigurer extends PlaceholderResolver
    implements ApplicationContextAware {

  private ServletConfig servletConfig;

  /**
   * Lets system properties override values from the configured property files.
   */
  public MyServletConfigPropertyPlaceholderConfigurer() {
    setSystemPropertiesMode(SYSTEM_PROPERTIES_MODE_OVERRIDE);
  }

  public MyServletConfigPropertyPlaceholderConfigurer(
      ServletConfig config) {
    this();
    servletConfig = config;
  }

  public void setApplicationContext(
      ApplicationContext applicationContext)
      throws BeansException {
    // Only this context type provides a servlet config; any other context leaves the one set by
    // the constructor unchanged.
    if (applicationContext instanceof WebApplicationClassPathXmlApplicationContext) {
      WebApplicationClassPathXmlApplicationContext webApplicationContext =
          (WebApplicationClassPathXmlApplicationContext) applicationContext;

      servletConfig = webApplicationContext.getConfig();
    }
  }

  /**
   * Resolve the given placeholder from the servlet init parameters first, falling back to the
   * inherited resolution if no such parameter is set.
   *
   * @param placeholder the placeholder to resolve
   * @param props the merged properties of this configurer
   * @return the resolved value, or null if none
   * @see #setSystemPropertiesMode
   * @see java.lang.System#getProperty
   */
  @Override
  protected String resolvePlaceholder(String placeholder, Properties props) {
    String value = null;
    // Read into a local so the null check and the lookup use the same reference.
    ServletConfig config = servletConfig;
    if (config != null) {
      value = config.getInitParameter(placeholder);
    }
    if (value == null) {
      value = super.resolvePlaceholder(placeholder, props);
    }
    return value;
  }
}
