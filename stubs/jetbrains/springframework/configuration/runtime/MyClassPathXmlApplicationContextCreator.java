// Stand-in for the outside Spring configuration runtime's context factory.
package jetbrains.springframework.configuration.runtime;

import org.springframework.beans.BeansException;

public interface MyClassPathXmlApplicationContextCreator {
  MyClassPathXmlApplicationContext create(String[] configLocations) throws BeansException;
}
