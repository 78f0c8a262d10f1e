// Plain in-memory stand-in for the host's database: transient session helpers.
package com.jetbrains.teamsys.dnq.database;

import jetbrains.exodus.database.TransientStoreSession;

public final class TransientStoreUtil {
  private TransientStoreUtil() {
  }

  /**
   * Aborts an open session; null or already closed sessions are left alone.
   */
  public static void abort(TransientStoreSession session) {
    if (session != null && session.isOpened()) {
      session.abort();
    }
  }
}
