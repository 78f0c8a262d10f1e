/*
 * Spring classpath XML application context for the web runtime; the single-argument constructor
 * allows bean definition overriding. Its getConfig always returns null, so the placeholder
 * configurer gets no servlet configuration from it.
 */
package jetbrains.mps.webr.runtime.servlet;

import javax.servlet.ServletConfig;

import jetbrains.springframework.configuration.runtime.MyClassPathXmlApplicationContext;

public class WebApplicationClassPathXmlApplicationContext extends MyClassPathXmlApplicationContext {
  public WebApplicationClassPathXmlApplicationContext(String[] configLocations) {
    this(configLocations, true);
  }

  public WebApplicationClassPathXmlApplicationContext(String[] configLocations, boolean allowBeanDefinitionOverriding) {
    super(configLocations, allowBeanDefinitionOverriding);
  }

  @Deprecated
  public ServletConfig getConfig() {
    return null;
  }

}
