/*
 * Keeps a registry of live HTTP sessions keyed by session id, filled on creation and emptied on
 * destruction, and offers counts, lookup and iteration over it. Every access to the map holds the
 * map's monitor. Iteration and window counting walk the list that getCopiedSessions builds under
 * that lock, so callbacks run outside it. Destruction tears down the session's window manager and
 * server principal before dropping the entry. The shared instance is the bean named
 * webrSessionListener.
 */
package jetbrains.mps.webr.runtime.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.IVisitor;
import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.webr.runtime.requestProcessor.WindowManager;
import jetbrains.mps.webr.userManagement.runtime.PrincipalManager;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.controller.BaseApplication;

public class WebrSessionListenerImpl {
    /**
     * Maps session id to session; the map object itself is the lock for all reads and writes.
     */
    private final Map<String, HttpSession> sessions = MapSequence.<String,HttpSession>fromMap(new HashMap<String,HttpSession>());
    private final boolean localScope;

    public WebrSessionListenerImpl() {
      this(false);
    }

    public WebrSessionListenerImpl(boolean localScope) {
      this.localScope = localScope;
    }

    public int getSessionsCount() {
      synchronized (sessions) {
          return MapSequence.fromMap(sessions).count();
      }
    }

    public HttpSession getSession(String sessionId) {
      synchronized (sessions) {
          return MapSequence.fromMap(sessions).get(sessionId);
      }
    }

    public int getWindowsCount() {
        final Wrappers._int res = new Wrappers._int(0);
        // Sessions without a window manager add 0; for two sessions with 2 and 3 action
        // controllers the result is 5.
        ListSequence.fromList(getCopiedSessions()).visitAll(new IVisitor<HttpSession>() {
            public void visit(HttpSession it) {
                WindowManager wm = WindowManager.getWindowManager(it);
                res.value += (wm == null? 0 : wm.getActionControllersCount());
            }
        });
        return res.value;
    }

    public void forEach(final _FunctionTypes._void_P1_E0<? super HttpSession> f) {
        ListSequence.fromList(getCopiedSessions()).visitAll(new IVisitor<HttpSession>() {
            public void visit(HttpSession it) {
                f.invoke(it);
            }
        });
    }

    /**
     * Stops at the first session for which f returns false, and the remaining sessions are not
     * visited.
     */
    public void forEach(final _FunctionTypes._return_P1_E0<? extends Boolean, ? super HttpSession> f) {
        for(HttpSession session : ListSequence.fromList(getCopiedSessions())) {
            if(!f.invoke(session)) {
                return;
            }
        }
    }

    public List<HttpSession> getCopiedSessions() {
      synchronized (sessions) {
          // The values are turned into a list while the lock is held, and callers iterate that
          // list rather than the map.
          return Sequence.fromIterable(MapSequence.fromMap(sessions).values()).toListSequence();
      }
    }

    public Map<String, Serializable> getSessionBean(HttpSession session) {
      try {
        // Returns null instead of failing when BaseApplication throws IllegalStateException, so
        // callers must handle a null map.
        return BaseApplication.getSessionBean(session);
      } catch (IllegalStateException e) {
        //it's ok, just skip
      }
      return null;
    }

    public void sessionDestroyed(HttpSession session, ServletContext context) {
        destroy(session);
    }

    private void destroy(HttpSession session) {
        // The window manager is destroyed first, then the principal is cleared, and only then is
        // the id removed, so counts still include the session during teardown.
        WindowManager wm = WindowManager.getWindowManager(session);
        if (wm != null) {
            wm.destroy();
        }
        unsetServerPrincipal(session);
        removeSession(session);
    }

    public void sessionCreated(HttpSession session, ServletContext context) {
        create(session);
    }

    private void create(HttpSession session) {
        // The servlet timeout is in seconds, so a new session expires after 160 seconds without
        // requests.
        session.setMaxInactiveInterval(160);
        synchronized (sessions) {
            // A session whose id is already present replaces the old entry.
            MapSequence.fromMap(sessions).put(session.getId(), session);
        }
    }

    private void removeSession(HttpSession session) {
        if (session!=null) {
          synchronized (sessions) {
            MapSequence.fromMap(sessions).removeKey(session.getId());
          }
        }
    }

    private void unsetServerPrincipal(HttpSession session) {
        PrincipalManager pm = null;
        try {
            // Any failure to obtain the bean, or a null bean, skips clearing the principal without
            // error.
            pm = (PrincipalManager) ServiceLocator.getBean("principalManager");
        } catch (Exception e) {
            return;
        }
        if (pm == null) {
            return;
        }
        pm.unsetServerPrincipal(session);
    }

    public static WebrSessionListenerImpl getInstance() {
        return (WebrSessionListenerImpl) ServiceLocator.getBean("webrSessionListener");
    }
}
