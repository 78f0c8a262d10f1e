/*
 * Checks the timed start of ThreadSorterFair. While the test thread holds the turn, a waiter with
 * a 100 ms timeout gives up and reports false. Once the turn is released, two waiters with 5 s
 * timeouts both get theirs.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThreadSorterFairTest {
  private final ThreadSorterFair sorter = new ThreadSorterFair();
  /**
   * Each slot holds one thread's timed-start result; the join before each read makes the written
   * value visible.
   */
  private final boolean[] started = new boolean[3];

  @Test(timeout = 20000)
  public void timedStartGivesUpAfterItsTimeoutAndOtherwiseWaitsForItsTurn() throws Exception {
    // The test thread takes the turn first, so every thread started after it has to queue.
    sorter.startCurrentThreadSorted();
    Thread late = waiting(0, 100);
    late.join(5000);
    assertFalse(late.isAlive());
    assertFalse(started[0]);

    Thread first = waiting(1, 5000);
    Thread second = waiting(2, 5000);
    // Releasing the turn lets the queued threads go; each one holds the turn for 50 ms and then
    // finishes, passing it on.
    sorter.finishCurrentThread();
    first.join(5000);
    second.join(5000);
    assertTrue(started[1]);
    assertTrue(started[2]);
  }

  /**
   * Starts a thread that tries a timed start, holds its turn briefly and finishes; returns once it
   * waits in the queue.
   */
  private Thread waiting(final int index, final long timeout) throws InterruptedException {
    Thread thread = new Thread() {
      public void run() {
        started[index] = sorter.tryStartCurrentThreadSorted(timeout);
        if (started[index]) {
          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
            // ignore;
          }
          sorter.finishCurrentThread();
        }
      }
    };
    thread.setDaemon(true);
    thread.start();
    // Polls until the thread blocks in a wait or ends, so waiters join the queue in the order they
    // are started; a thread that ends at once also stops the loop.
    while (thread.getState() != Thread.State.WAITING && thread.getState() != Thread.State.TIMED_WAITING && thread.isAlive()) {
      Thread.sleep(5);
    }
    return thread;
  }
}
