/*
 * Holds the "local" beans of one servlet context in a concurrent map keyed by name, together with
 * the callbacks that destroy runs when the container is torn down.
 */
package webr.framework.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;

/**
 * The beans of scope "local" created for one servlet context, with their destruction callbacks.
 */
public class BeanContainer {
  private static final Log log = LogFactory.getLog(BeanContainer.class);

  /**
   * Set by destroy before any callback runs; volatile, so other threads see the new value without
   * locking.
   */
  volatile boolean destroying = false;
  final Object writeSynchObject = new Object();

  private final ServletContext context;
  private final Map<String, Object> beans = new ConcurrentHashMap<String, Object>();
  private final List<Runnable> destructionCallbacks = new ArrayList<Runnable>();

  public BeanContainer(ServletContext context) {
    this.context = context;
  }

  public ServletContext getContext() {
    return context;
  }

  public Object getBean(String name) {
    return beans.get(name);
  }

  public void setBean(String name, Object bean) {
    beans.put(name, bean);
  }

  public Object remove(String name) {
    return beans.remove(name);
  }

  public void registerDestructionCallback(String name, Runnable callback) {
    // The callback list is a plain ArrayList, so registration and destroy both take its lock.
    synchronized (destructionCallbacks) {
      destructionCallbacks.add(callback);
    }
  }

  /**
   * Runs the destruction callbacks in reverse order of registration, then forgets all beans.
   */
  public void destroy(ConfigurableBeanFactory factory) {
    destroying = true;
    synchronized (destructionCallbacks) {
      for (int i = destructionCallbacks.size() - 1; i >= 0; i--) {
        try {
          destructionCallbacks.get(i).run();
        } catch (RuntimeException e) {
          log.error("Error while destroying a local bean", e);
        }
      }
      destructionCallbacks.clear();
    }
    // The beans are removed only after every callback has run.
    beans.clear();
  }
}
