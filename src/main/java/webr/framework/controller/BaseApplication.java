/*
 * Binds per-thread state in a ThreadLocal for each servlet lifecycle phase and each request. Each
 * start method replaces the thread's State with a fresh one and then notifies listeners. The
 * matching finish method notifies listeners and removes the State in a finally block, so a
 * listener that throws still leaves the thread unbound. Between the two calls, the static getters
 * read the bound request, response, context and servlet, and return null when nothing is bound.
 * Session fields live in a single map that is stored as a session attribute and reached through
 * the current request.
 */
package webr.framework.controller;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jetbrains.mps.webr.runtime.servlet.MainServlet;
import jetbrains.mps.webr.runtime.util.ApplicationManager;

import webr.framework.runtime.constants.GenConstants;
import webr.framework.runtime.response.JsCompositeCommandResponse;

/**
 * Thread-bound state of the servlet being initialized or destroyed and of the request being
 * processed.
 */
public class BaseApplication {
  /**
   * Name of the session attribute that holds the per-session field map.
   */
  private static final String SESSION_BEAN_KEY = BaseApplication.class.getName() + "_SESSION_BEAN";
  /**
   * Listeners shared by all servlets; the copy-on-write list lets addListener run while another
   * thread is iterating it during a notification.
   */
  private static final List<ServletListener> LISTENERS = new CopyOnWriteArrayList<ServletListener>();
  private static final ThreadLocal<State> STATE = new ThreadLocal<State>();

  public interface ListenerVisitor<T> {
    void visit(T listener);
  }

  private static class State {
    GenericServlet servlet;
    ServletContext context;
    HttpServletRequest request;
    HttpServletResponse response;
    Long startTime;
    String windowId;
    /**
     * Distinguishes a window id set to null from one never set, which getCurrentWindowId handles
     * differently.
     */
    boolean windowIdSet;
    JsCompositeCommandResponse compositeCommand;
    boolean streamedOutput;
  }

  public static void addListener(ServletListener listener) {
    LISTENERS.add(listener);
  }

  private static void notifyListeners(GenericServlet servlet, ListenerVisitor<ServletListener> visitor) {
    for (ServletListener listener : LISTENERS) {
      visitor.visit(listener);
    }
    // Global listeners are visited first, then the servlet's own listeners when the servlet is a
    // MainServlet.
    if (servlet instanceof MainServlet) {
      ((MainServlet) servlet).notifyListeners(visitor);
    }
  }

  private static State bind(GenericServlet servlet, ServletContext context) {
    State state = new State();
    state.servlet = servlet;
    state.context = context;
    // Any State already bound to this thread is replaced, not merged.
    STATE.set(state);
    return state;
  }

  public static void startServletInit(final GenericServlet servlet) {
    bind(servlet, servlet.getServletContext());
    notifyListeners(servlet, new ListenerVisitor<ServletListener>() {
      public void visit(ServletListener listener) {
        listener.beforeServletInit(servlet);
      }
    });
  }

  public static void finishServletInit(GenericServlet servlet) {
    try {
      notifyListeners(servlet, new ListenerVisitor<ServletListener>() {
        public void visit(ServletListener listener) {
          listener.afterServletInit();
        }
      });
    } finally {
      STATE.remove();
    }
  }

  public static void startServletDestroy(final GenericServlet servlet) {
    bind(servlet, servlet.getServletContext());
    notifyListeners(servlet, new ListenerVisitor<ServletListener>() {
      public void visit(ServletListener listener) {
        listener.beforeServletDestroy(servlet);
      }
    });
  }

  public static void finishServletDestroy() {
    try {
      notifyListeners(getServlet(), new ListenerVisitor<ServletListener>() {
        public void visit(ServletListener listener) {
          listener.afterServleDestroy();
        }
      });
    } finally {
      STATE.remove();
    }
  }

  public static void startSessionDestroy(ServletContext context) {
    // No servlet and no request are bound, so getRequest, getSessionField and getSessionFieldMap
    // return null while a session is destroyed.
    bind(null, context);
  }

  public static void finishSessionDestroy() {
    STATE.remove();
  }

  public static void startRequestProcessing(final HttpServletRequest request, final HttpServletResponse response, final GenericServlet servlet) {
    State state = bind(servlet, servlet.getServletContext());
    state.request = request;
    state.response = response;
    // getStartRequestProcessingTime returns this value; a State bound for servlet init or destroy
    // leaves it null.
    state.startTime = System.currentTimeMillis();
    notifyListeners(servlet, new ListenerVisitor<ServletListener>() {
      public void visit(ServletListener listener) {
        listener.startRequestProcessing(request, response, servlet);
      }
    });
  }

  public static void finishRequestProcessing(GenericServlet servlet) {
    try {
      notifyListeners(servlet, new ListenerVisitor<ServletListener>() {
        public void visit(ServletListener listener) {
          listener.finishRequestProcessing();
        }
      });
    } finally {
      STATE.remove();
    }
  }

  public static boolean isInsideRequestProcessing() {
    return getRequest() != null;
  }

  public static HttpServletRequest getRequest() {
    State state = STATE.get();
    return state == null ? null : state.request;
  }

  /**
   * Needs a bound State: outside any start/finish pair STATE.get() is null and this call throws
   * NullPointerException.
   */
  public static void setRequest(HttpServletRequest request) {
    STATE.get().request = request;
  }

  public static HttpServletResponse getResponse() {
    State state = STATE.get();
    return state == null ? null : state.response;
  }

  public static ServletContext getServletContext() {
    State state = STATE.get();
    return state == null ? null : state.context;
  }

  public static GenericServlet getServlet() {
    State state = STATE.get();
    return state == null ? null : state.servlet;
  }

  public static ClassLoader getContextClassLoader() {
    return Thread.currentThread().getContextClassLoader();
  }

  public static CentralManager getCentralManager() {
    return ApplicationManager.getManager();
  }

  public static String getFullContextPath(HttpServletRequest request) {
    return request.getContextPath() + request.getServletPath();
  }

  public static String getFullContextPath() {
    // Needs a current request bound to the thread.
    return getFullContextPath(getRequest());
  }

  public static Long getStartRequestProcessingTime() {
    return STATE.get().startTime;
  }

  public static String getCurrentWindowId() {
    State state = STATE.get();
    if (state == null) {
      return null;
    }
    // Until setCurrentWindowId runs, the window id is read from the request parameter; after it
    // runs, the stored value is returned even when it is null.
    if (!state.windowIdSet && state.request != null) {
      return state.request.getParameter(GenConstants.WINDOW_ID);
    }
    return state.windowId;
  }

  public static void setCurrentWindowId(String windowId) {
    State state = STATE.get();
    state.windowId = windowId;
    state.windowIdSet = true;
  }

  public static JsCompositeCommandResponse getCompositeCommand() {
    State state = STATE.get();
    // One composite command per bound State: it is created on first use and discarded along with
    // the State.
    if (state.compositeCommand == null) {
      state.compositeCommand = new JsCompositeCommandResponse();
    }
    return state.compositeCommand;
  }

  public static void setStreamedOutput() {
    STATE.get().streamedOutput = true;
  }

  public static Object getSessionField(String name) {
    Map<String, Serializable> bean = getSessionFieldMap();
    return bean == null ? null : bean.get(name);
  }

  public static void setSessionField(String name, Object value) {
    // Needs a current request: outside one, getSessionFieldMap returns null and the put throws
    // NullPointerException; a value that is not Serializable fails the cast with
    // ClassCastException.
    getSessionFieldMap().put(name, (Serializable) value);
  }

  /**
   * The session bean of the current request's session, created on first use; null outside a
   * request.
   */
  public static Map<String, Serializable> getSessionFieldMap() {
    HttpServletRequest request = getRequest();
    if (request == null) {
      return null;
    }
    // getSession() creates a session if the request has none.
    HttpSession session = request.getSession();
    // The lookup and the creation of the map run under the session's lock, so two requests of one
    // session do not each store their own map.
    synchronized (session) {
      Map<String, Serializable> bean = getSessionBean(session);
      if (bean == null) {
        bean = new HashMap<String, Serializable>();
        setSessionBean(session, bean);
      }
      return bean;
    }
  }

  @SuppressWarnings("unchecked")
  public static Map<String, Serializable> getSessionBean(HttpSession session) {
    return (Map<String, Serializable>) session.getAttribute(SESSION_BEAN_KEY);
  }

  public static void setSessionBean(HttpSession session, Map<String, Serializable> bean) {
    session.setAttribute(SESSION_BEAN_KEY, bean);
  }

  /**
   * Removes the entries of one window, those whose names start with the window id and "_".
   */
  public static void cleanSessionBean(String windowId, Map<String, Serializable> bean) {
    if (bean == null) {
      return;
    }
    synchronized (bean) {
      for (Iterator<String> it = bean.keySet().iterator(); it.hasNext(); ) {
        // E.g. window id "w1" removes "w1_name" but keeps "w10_name", because the "_" is part of
        // the prefix.
        if (it.next().startsWith(windowId + "_")) {
          it.remove();
        }
      }
    }
  }
}
