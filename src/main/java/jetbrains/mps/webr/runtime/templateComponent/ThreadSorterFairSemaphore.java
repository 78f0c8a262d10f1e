/*
 * Lets one thread at a time proceed through a single-permit fair semaphore, admitting waiting
 * threads in arrival order; each start must be paired with finishCurrentThread.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ThreadSorterFairSemaphore implements IThreadSorter {
  /**
   * Wait limit in milliseconds for the blocking start. It is read from a system property and
   * defaults to 60000.
   */
  private static final int TIMEOUT = Integer.getInteger("jetbrains.webr.fairSemaphoreThreadSorterTimeout", 60000);

  private final Semaphore semaphore = new Semaphore(1, true);

  @Override
  public void startCurrentThreadSorted() {
    // A failed timed acquire becomes an exception here, so callers of this method never continue
    // without the permit.
    if (!tryStartCurrentThreadSorted(TIMEOUT)) {
      throw new RuntimeException("ThreadSorterFairSemaphore timeout after " + TIMEOUT + " ms. Deadlock is likely.");
    }
  }

  @Override
  public boolean tryStartCurrentThreadSorted(long timeout) {
    try {
      return this.semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
    } catch (InterruptedException ie) {
      // Interruption counts as a failed acquisition and is not rethrown.
      return false;
    }
  }

  @Override
  public void finishCurrentThread() {
    this.semaphore.release();
  }
}
