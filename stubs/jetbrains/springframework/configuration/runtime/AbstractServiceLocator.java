// Stand-in for the outside Spring configuration runtime's locator over a classpath XML application context.
package jetbrains.springframework.configuration.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The context is created and refreshed on first use, with the registered post processors and the
 * placeholder resolver. While it refreshes, calls from the same thread (beans looking up other
 * beans) get the context being refreshed; other threads wait until it is done.
 */
public abstract class AbstractServiceLocator {
  private final String[] configs;
  private final boolean registerShutdownHooks;
  private final MyClassPathXmlApplicationContextCreator creator;
  private final List<BeanFactoryPostProcessor> postProcessors = new ArrayList<BeanFactoryPostProcessor>();

  private volatile ConfigurableApplicationContext context;
  private ConfigurableApplicationContext refreshing;
  private volatile boolean closed;

  public AbstractServiceLocator(String[] configs, boolean registerShutdownHooks, MyClassPathXmlApplicationContextCreator creator) {
    this.configs = configs;
    this.registerShutdownHooks = registerShutdownHooks;
    this.creator = creator;
  }

  protected abstract PlaceholderResolver doCreatePlaceholderResolver();

  /**
   * Before the context exists the processor is kept for it; afterwards it runs at once.
   */
  protected void registerPostProcessor(BeanFactoryPostProcessor postProcessor) {
    synchronized (this) {
      if (context == null && refreshing == null) {
        postProcessors.add(postProcessor);
        return;
      }
    }
    postProcessor.postProcessBeanFactory(getBeanFactory());
  }

  public ConfigurableListableBeanFactory getBeanFactory() {
    return getContext().getBeanFactory();
  }

  private ConfigurableApplicationContext getContext() {
    ConfigurableApplicationContext result = context;
    if (result != null) {
      return result;
    }
    synchronized (this) {
      if (context != null) {
        return context;
      }
      if (refreshing != null) {
        return refreshing;
      }
      if (closed) {
        throw new IllegalStateException("Service locator is closed");
      }
      result = creator.create(configs);
      for (BeanFactoryPostProcessor postProcessor : postProcessors) {
        result.addBeanFactoryPostProcessor(postProcessor);
      }
      result.addBeanFactoryPostProcessor(doCreatePlaceholderResolver());
      refreshing = result;
      try {
        result.refresh();
      } finally {
        refreshing = null;
      }
      if (registerShutdownHooks) {
        result.registerShutdownHook();
      }
      context = result;
      return result;
    }
  }

  public Object getBean(String id) {
    checkClosed(id);
    return getBeanFactory().getBean(id);
  }

  public Map getBeansOfType(Class type) {
    checkClosed(type.toString());
    return getBeanFactory().getBeansOfType(type);
  }

  protected void checkClosed(String what) {
    if (closed) {
      throw new IllegalStateException("Service locator is closed, can't get [" + what + "]");
    }
  }

  public boolean isClosed() {
    return closed;
  }

  public synchronized void close() {
    if (!closed) {
      closed = true;
      if (context != null) {
        context.close();
      }
    }
  }
}
