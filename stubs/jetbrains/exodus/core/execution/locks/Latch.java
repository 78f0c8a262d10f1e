// Stand-in for the outside database library's latch: a lock that one thread holds at a time.
package jetbrains.exodus.core.execution.locks;

public final class Latch {
  private Thread owner;

  private Latch() {
  }

  public static Latch create() {
    return new Latch();
  }

  /**
   * Waits until the latch is free, then holds it for the current thread.
   */
  public synchronized void acquire() throws InterruptedException {
    while (owner != null) {
      wait();
    }
    owner = Thread.currentThread();
  }

  /**
   * Frees the latch if the current thread holds it; otherwise (e.g. after an interrupted acquire)
   * it does nothing.
   */
  public synchronized void release() {
    if (owner == Thread.currentThread()) {
      owner = null;
      notifyAll();
    }
  }
}
