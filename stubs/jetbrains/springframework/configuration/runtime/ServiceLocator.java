// Stand-in for the outside Spring configuration runtime's static bean lookup facade.
package jetbrains.springframework.configuration.runtime;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * Looks beans up in the locator installed by setServiceLocator.
 */
public final class ServiceLocator {
  private static volatile AbstractServiceLocator locator;

  private ServiceLocator() {
  }

  /**
   * Installs the locator used from now on; null uninstalls it.
   */
  public static void setServiceLocator(AbstractServiceLocator serviceLocator) {
    locator = serviceLocator;
  }

  /**
   * True when a locator is installed and not closed.
   */
  public static boolean isInited() {
    AbstractServiceLocator l = locator;
    return l != null && !l.isClosed();
  }

  /**
   * Throws IllegalStateException without a locator, NoSuchBeanDefinitionException for an unknown
   * name.
   */
  public static Object getBean(String name) {
    AbstractServiceLocator l = locator;
    if (l == null) {
      throw new IllegalStateException("ServiceLocator is not inited, can't get bean [" + name + "]");
    }
    return l.getBean(name);
  }

  /**
   * Null when the bean is not defined or no open locator is installed.
   */
  public static Object getOptionalBean(String name) {
    AbstractServiceLocator l = locator;
    if (l == null || l.isClosed()) {
      return null;
    }
    try {
      return l.getBean(name);
    } catch (NoSuchBeanDefinitionException e) {
      if (name.equals(e.getBeanName())) {
        return null;
      }
      throw e;
    }
  }
}
