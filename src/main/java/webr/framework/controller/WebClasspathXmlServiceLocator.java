/*
 * Service locator that builds its Spring context with the web application context class. It
 * resolves placeholders through servlet context init parameters. Each constructor chains down to
 * the four-argument one, which defaults to registering shutdown hooks and to the web context
 * creator.
 */
package webr.framework.controller;

import jetbrains.mps.webr.runtime.servlet.WebApplicationClassPathXmlApplicationContext;
import jetbrains.springframework.configuration.runtime.AbstractServiceLocator;
import jetbrains.springframework.configuration.runtime.MyClassPathXmlApplicationContext;
import jetbrains.springframework.configuration.runtime.MyClassPathXmlApplicationContextCreator;
import jetbrains.springframework.configuration.runtime.PlaceholderResolver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeansException;

public class WebClasspathXmlServiceLocator extends AbstractServiceLocator {

  private static final Log log = LogFactory.getLog(WebClasspathXmlServiceLocator.class);

  /**
   * Shared creator that makes each config set load into a
   * WebApplicationClassPathXmlApplicationContext.
   */
  protected static final MyClassPathXmlApplicationContextCreator WEB_CONTEXT_CREATOR = new MyClassPathXmlApplicationContextCreator() {
    public MyClassPathXmlApplicationContext create(String[] configLocations) throws BeansException {
      return new WebApplicationClassPathXmlApplicationContext(configLocations);
    }
  };


  /**
   * @see ClassPathXmlApplicationContext#ClassPathXmlApplicationContext(String[]) for parameters description.
   */
  public WebClasspathXmlServiceLocator(String[] configs) {
    this(configs, WEB_CONTEXT_CREATOR);
  }


  /**
   * @see AbstractServiceLocator#AbstractServiceLocator(String[], boolean) for parameters description.
   */
  public WebClasspathXmlServiceLocator(String[] configs, boolean registerShutdownHooks) {
    this(configs, registerShutdownHooks, WEB_CONTEXT_CREATOR);
  }

  /**
   * @see ClassPathXmlApplicationContext#ClassPathXmlApplicationContext(String[]) for parameters description.
   */
  public WebClasspathXmlServiceLocator(String[] configs, MyClassPathXmlApplicationContextCreator creator) {
    // Shutdown hooks default to registered when only a creator is given.
    this(configs, true, creator);
  }


  /**
   * @see AbstractServiceLocator#AbstractServiceLocator(String[], boolean) for parameters description.
   */
  public WebClasspathXmlServiceLocator(String[] configs, boolean registerShutdownHooks, MyClassPathXmlApplicationContextCreator creator) {
    super(configs, registerShutdownHooks, creator);
  }

  /**
   * Replaces the base resolver so that placeholders are looked up in the servlet context's init
   * parameters before properties.
   */
  @NotNull
  protected PlaceholderResolver doCreatePlaceholderResolver() {
    return new LocalContextPropertyPlaceholderConfigurer();
  }
}
