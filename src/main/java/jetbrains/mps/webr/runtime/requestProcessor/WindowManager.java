/*
 * Keeps, per HTTP session, a map from window id to ActionController, and is stored as a session
 * attribute created lazily under the session lock. Window ids come from a JVM-wide counter that
 * starts at a random base below one million. Generating an id first removes and destroys every
 * controller reporting isReadyToDie. replaceActionController exits the previous controller before
 * swapping, and destroy tears down all controllers when ServiceLocator is initialized.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jetbrains.mps.webr.runtime.templateComponent.ActionController;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.BaseApplication;

public class WindowManager implements Serializable {
  private static final String WINDOW_MANAGER_SESSION_KEY = WindowManager.class.getName() + "_KEY";
  /**
   * Random start in the range 0 to 999999; the first generated id is this base plus one.
   */
  private static final long globalIdBase = (long) (Math.random() * 1000 * 1000);
  private static final AtomicLong globalId = new AtomicLong(globalIdBase);
  private static final long serialVersionUID = 42L;
  protected static Log log = LogFactory.getLog(WindowManager.class);
  /**
   * A concurrent map, so collectOldActionControllers can remove entries while iterating and
   * requests can read it concurrently.
   */
  private final Map<String, ActionController> actionControllers = new ConcurrentHashMap<String, ActionController>(4);


  public String getRequestWindowId() {
    return BaseApplication.getCurrentWindowId();
  }

  public int getActionControllersCount() {
    return actionControllers.size();
  }

  public String generateWindowId() {
    // Stale controllers are evicted on each id generation, so the map is pruned only when new
    // windows are opened.
    for (ActionController controller : collectOldActionControllers().values()) {
      controller.destroy();
    }
    String windowId = String.valueOf(globalId.incrementAndGet());
    if (log.isDebugEnabled()) {
      log.debug("Generated new windowId: " + windowId);
    }
    // The new id also becomes the current request's window id.
    BaseApplication.setCurrentWindowId(windowId);
    return windowId;
  }

  public void destroy() {
    // Nothing is destroyed before ServiceLocator is initialized, and the map is never cleared
    // here.
    if (ServiceLocator.isInited()) {
      for (ActionController controller : actionControllers.values()) {
        controller.destroy();
      }
    }
  }

  public ActionController getActionController(String windowId) {
    return actionControllers.get(windowId);
  }

  /**
   * Returns the previous controller without exiting it, unlike replaceActionController.
   */
  public ActionController setActionController(String windowId, ActionController controller) {
    return actionControllers.put(windowId, controller);
  }

  /**
   * The old controller, if any, is exited first; a null controller removes the window's entry.
   */
  public void replaceActionController(String windowId, ActionController actionController) {
    ActionController oldActionController = getActionController(windowId);
    if (oldActionController != null) {
      oldActionController.exitActionSafe();
    }
    if (actionController != null) {
      actionControllers.put(windowId, actionController);
    } else {
      actionControllers.remove(windowId);
    }
  }

  public Iterable<ActionController> getActionControllers() {
    return actionControllers.values();
  }

  private Map<String, ActionController> collectOldActionControllers() {
    Map<String, ActionController> oldActionControllers = new HashMap<String, ActionController>();
    for (Map.Entry<String, ActionController> entry : actionControllers.entrySet()) {
      String windowId = entry.getKey();
      ActionController actionController = entry.getValue();

      if (actionController.isReadyToDie()) {
        // Removal during iteration is allowed by the concurrent map's weakly consistent iterator;
        // removed controllers are returned so the caller can destroy them.
        actionControllers.remove(windowId);
        oldActionControllers.put(windowId, actionController);
      }
    }
    return oldActionControllers;
  }

  public static WindowManager getWindowManager(HttpSession session) {
    if (session == null) return null;
    // An IllegalStateException, as thrown for an invalidated session, makes the method return
    // null.
    try {
      WindowManager windowManager = (WindowManager) session.getAttribute(WINDOW_MANAGER_SESSION_KEY);
      if (windowManager == null) {
        synchronized (session) {
          // re-read under the lock so a concurrent request's manager is reused
          windowManager = (WindowManager) session.getAttribute(WINDOW_MANAGER_SESSION_KEY);
          if (windowManager == null) {
            windowManager = new WindowManager();
            session.setAttribute(WINDOW_MANAGER_SESSION_KEY, windowManager);
          }
        }
      }
      return windowManager;
    } catch (IllegalStateException e) {
    }
    return null;
  }

  public static WindowManager getWindowManager() {
    HttpServletRequest request = BaseApplication.getRequest();
    if (request == null) return null;
    // getSession() creates a session when none exists, so a manager is always attached to the
    // request.
    HttpSession session = request.getSession();
    return getWindowManager(session);
  }

  public static long getTotalActionControllersEverCount() {
    // Counts ids generated since class loading, e.g. base 500000 and counter 500003 give 3.
    return globalId.get() - globalIdBase;
  }

}
