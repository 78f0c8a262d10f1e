/*
 * Service locator that adds a "local" bean scope, backed by WebLocalScope, on top of the web
 * locator. It caches beans resolved outside that scope in a map guarded by a read/write lock.
 * Lookups try the current local container, then the cache, then the bean factory. closeLocal
 * closes the current local scope and closes the whole locator once no local scopes remain, unless
 * a system property disables that.
 */
package webr.framework.controller;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jetbrains.exodus.core.dataStructures.hash.HashMap;
import jetbrains.springframework.configuration.runtime.MyClassPathXmlApplicationContextCreator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.Scope;

public class WebLocalClasspathXmlServiceLocator extends WebClasspathXmlServiceLocator {

  private static final Log log = LogFactory.getLog(WebLocalClasspathXmlServiceLocator.class);


  /**
   * A single scope instance shared by every locator of this class.
   */
  private static final Scope LOCAL = new WebLocalScope();

  public static final String DO_NOT_CLOSE_GLOBAL_ON_LAST_LOCAL_CLOSE_OPTION = "jetbrains.mps.webr.doNotCloseGlobalScopeOnLastLocalScopeClose";

  /**
   * Read once at class load, so changing the property later has no effect.
   */
  private static final boolean DO_NOT_CLOSE_GLOBAL_ON_LAST_LOCAL_CLOSE = Boolean.getBoolean(DO_NOT_CLOSE_GLOBAL_ON_LAST_LOCAL_CLOSE_OPTION);

  /**
   * Cache of beans resolved outside a local container, keyed by bean id and guarded by the
   * read/write lock below.
   */
  protected final HashMap<String, Object> globalBeans = new HashMap<String, Object>();
  private final Lock globalReadLock;
  private final Lock globalWriteLock;

  /**
   * @see ClassPathXmlApplicationContext#ClassPathXmlApplicationContext(String[]) for parameters description.
   */
  public WebLocalClasspathXmlServiceLocator(String[] configs) {
    this(configs, WEB_CONTEXT_CREATOR);
  }


  /**
   * @see AbstractServiceLocator#AbstractServiceLocator(String[], boolean) for parameters description.
   */
  public WebLocalClasspathXmlServiceLocator(String[] configs, boolean registerShutdownHooks) {
    this(configs, registerShutdownHooks, WEB_CONTEXT_CREATOR);
  }

  /**
   * @see ClassPathXmlApplicationContext#ClassPathXmlApplicationContext(String[]) for parameters description.
   */
  public WebLocalClasspathXmlServiceLocator(String[] configs, MyClassPathXmlApplicationContextCreator creator) {
    this(configs, true, creator);
  }


  /**
   * @see AbstractServiceLocator#AbstractServiceLocator(String[], boolean) for parameters description.
   */
  public WebLocalClasspathXmlServiceLocator(String[] configs, boolean registerShutdownHooks, MyClassPathXmlApplicationContextCreator creator) {
    super(configs, registerShutdownHooks, creator);
    // Registers the scope at bean factory post-processing, so bean definitions can declare scope
    // "local".
    registerPostProcessor(new BeanFactoryPostProcessor() {
      public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        beanFactory.registerScope("local", LOCAL);
      }
    });
    final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    this.globalReadLock = rwLock.readLock();
    this.globalWriteLock = rwLock.writeLock();
  }

  /**
   * Returns the current local container's bean when there is one. It then tries the global cache,
   * and finally the bean factory. For example, with no container bound, the first call for "x"
   * creates the bean through the factory and caches it, and later calls read it from the cache.
   */
  public Object getBean(String id) {
    checkClosed(id);
    BeanContainer container = WebLocalScope.getNullableContainer();
    Object result = null;
    if (container != null) {
      result = container.getBean(id);
    }
    if (result == null) {
      try {
        globalReadLock.lock();
        result = globalBeans.get(id);
      } finally {
        globalReadLock.unlock();
      }
      if (result == null) {
        result = getBeanFactory().getBean(id);
        // Caches the factory result only when the current local container does not hold the id, to
        // keep local-scoped beans out of the shared cache.
        if (container == null || container.getBean(id) == null) {
          try {
            globalWriteLock.lock();
            globalBeans.put(id, result);
          } finally {
            globalWriteLock.unlock();
          }
        }
      }
    }
    return result;
  }

  /**
   * Lists singletons only, passing includeNonSingletons as false, including those from ancestor
   * factories.
   */
  public Map getBeansOfType(Class type) {
    checkClosed(type.toString());
    return BeanFactoryUtils.beansOfTypeIncludingAncestors(getBeanFactory(), type, false, true);
  }

  /**
   * @param type type of objects to find
   * @return found local objects. full names not convenient - you can't be sure if current object is local or not.
   *         short names are not guarantee to be unique.
   */
  public Map getLocalBeansOfType(Class type) {
    checkClosed(type.toString());
    // Collects all matching beans including non-singletons, then subtracts the singletons, which
    // leaves prototype and local-scoped beans.
    Map result = BeanFactoryUtils.beansOfTypeIncludingAncestors(getBeanFactory(), type, true, true);
    Map exclude = getBeansOfType(type);
    for (Object key : exclude.keySet()) {
      result.remove(key);
    }

    return result;
  }

  /**
   * Closes every local scope of this bean factory before closing the global context. It is
   * synchronized, so concurrent close calls run one at a time.
   */
  public synchronized void close() {
    WebLocalScope.closeAll(getBeanFactory());
    if (log.isInfoEnabled()) {
      log.info("Closing global web appplication's scope.");
    }
    super.close();
  }

  /**
   * Does nothing once the locator is closed. The global close follows only when this was the last
   * local scope and the system option is not set.
   */
  public void closeLocal() {
    if (!isClosed()) {
      if (log.isInfoEnabled()) {
        log.info("Closing local web appplication's scope.");
      }
      WebLocalScope.close(getBeanFactory());
      if (WebLocalScope.isEmpty() && !DO_NOT_CLOSE_GLOBAL_ON_LAST_LOCAL_CLOSE) {
        close();
      }
    }
  }
}
