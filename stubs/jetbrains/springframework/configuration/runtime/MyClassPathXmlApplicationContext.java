// Stand-in for the outside Spring configuration runtime's classpath XML context that is refreshed by its locator.
package jetbrains.springframework.configuration.runtime;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MyClassPathXmlApplicationContext extends ClassPathXmlApplicationContext {
  /**
   * Not refreshed here: the locator adds its post processors first, then refreshes.
   */
  public MyClassPathXmlApplicationContext(String[] configLocations, boolean allowBeanDefinitionOverriding) {
    super(configLocations, false, null);
    setAllowBeanDefinitionOverriding(allowBeanDefinitionOverriding);
  }
}
