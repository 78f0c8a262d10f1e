// Plain in-memory stand-in for the host's database: the session bound to the current thread.
package jetbrains.teamsys.dnq.runtime.util;

import jetbrains.exodus.database.TransientStoreSession;

public final class DnqUtils {
  private static final ThreadLocal<TransientStoreSession> CURRENT = new ThreadLocal<TransientStoreSession>();

  private DnqUtils() {
  }

  /**
   * The open session of this thread, or null (a committed or aborted one is forgotten).
   */
  public static TransientStoreSession getCurrentTransientSession() {
    TransientStoreSession session = CURRENT.get();
    if (session != null && !session.isOpened()) {
      CURRENT.remove();
      session = null;
    }
    return session;
  }

  public static TransientStoreSession beginTransientSession() {
    return begin(false);
  }

  public static TransientStoreSession beginReadonlyTransientSession() {
    return begin(true);
  }

  private static TransientStoreSession begin(boolean readonly) {
    if (getCurrentTransientSession() != null) {
      throw new IllegalStateException("Transient session already started on this thread: " + CURRENT.get());
    }
    TransientStoreSession session = new TransientStoreSession(readonly);
    CURRENT.set(session);
    return session;
  }

  /**
   * Unbinds the current session (it stays open) and returns it, or null.
   */
  public static TransientStoreSession suspendTransientSession() {
    TransientStoreSession session = getCurrentTransientSession();
    CURRENT.remove();
    return session;
  }

  /**
   * Binds the session (null unbinds) to this thread.
   */
  public static void resumeTransientSession(TransientStoreSession session) {
    if (session == null) {
      CURRENT.remove();
    } else {
      CURRENT.set(session);
    }
  }

  /**
   * One line for each open session.
   */
  public static String getTransactionsDump() {
    StringBuilder sb = new StringBuilder("Open transient sessions:");
    for (TransientStoreSession session : TransientStoreSession.getOpenSessions()) {
      sb.append("\n  ").append(session);
    }
    return sb.toString();
  }
}
