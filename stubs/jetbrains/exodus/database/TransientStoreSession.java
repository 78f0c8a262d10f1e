// Plain in-memory stand-in for the host's database: a transient store session (transaction) that is open until committed or aborted.
package jetbrains.exodus.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import jetbrains.exodus.env.ReadonlyTransactionException;

/**
 * Holds no data: it keeps the open/readonly state the callers check and knows which sessions are
 * open, for dumps.
 */
public class TransientStoreSession {
  private static final AtomicInteger COUNTER = new AtomicInteger();
  private static final Set<TransientStoreSession> OPEN = Collections.synchronizedSet(new LinkedHashSet<TransientStoreSession>());

  private final int id = COUNTER.incrementAndGet();
  private final boolean readonly;
  private final String threadName = Thread.currentThread().getName();
  private final long started = System.currentTimeMillis();
  private volatile boolean opened = true;

  public TransientStoreSession(boolean readonly) {
    this.readonly = readonly;
    OPEN.add(this);
  }

  public boolean isOpened() {
    return opened;
  }

  public boolean isReadonly() {
    return readonly;
  }

  public void flush() {
    checkWritable();
  }

  /**
   * Ends the session.
   */
  public void commit() {
    checkWritable();
    close();
  }

  /**
   * Ends the session, dropping its changes.
   */
  public void abort() {
    checkOpened();
    close();
  }

  private void close() {
    opened = false;
    OPEN.remove(this);
  }

  private void checkOpened() {
    if (!opened) {
      throw new IllegalStateException("Transient session " + id + " is not opened");
    }
  }

  private void checkWritable() {
    checkOpened();
    if (readonly) {
      throw new ReadonlyTransactionException("Transient session " + id + " is readonly");
    }
  }

  public static List<TransientStoreSession> getOpenSessions() {
    synchronized (OPEN) {
      return new ArrayList<TransientStoreSession>(OPEN);
    }
  }

  @Override
  public String toString() {
    return "TransientStoreSession " + id + (readonly ? " (readonly)" : "") + " of thread [" + threadName + "]"
      + (opened ? ", open for " + (System.currentTimeMillis() - started) + " ms" : ", closed");
  }
}
