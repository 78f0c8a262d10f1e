// Plain in-memory stand-in for the host's database: runs code inside a transient session.
package jetbrains.teamsys.dnq.runtime.txn;

import com.jetbrains.teamsys.dnq.database.TransientStoreUtil;
import jetbrains.exodus.database.TransientStoreSession;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public final class _Txn {
  private _Txn() {
  }

  /**
   * Runs in the current session if there is one, else in a new one committed at the end (aborted
   * when the code throws).
   */
  public static <T> T eval(_FunctionTypes._return_P0_E0<T> code) {
    if (DnqUtils.getCurrentTransientSession() != null) {
      return code.invoke();
    }
    return runInNew(code);
  }

  /**
   * Runs in a new session, the current one set aside and bound again afterwards. The code may end
   * the new session itself.
   */
  public static <T> T evalNew(_FunctionTypes._return_P0_E0<T> code) {
    TransientStoreSession previous = DnqUtils.suspendTransientSession();
    try {
      return runInNew(code);
    } finally {
      DnqUtils.resumeTransientSession(previous);
    }
  }

  private static <T> T runInNew(_FunctionTypes._return_P0_E0<T> code) {
    TransientStoreSession session = DnqUtils.beginTransientSession();
    try {
      T result = code.invoke();
      if (session.isOpened()) {
        session.commit();
      }
      return result;
    } finally {
      // An ended session is no longer current.
      TransientStoreUtil.abort(session);
    }
  }
}
