package jetbrains.mps.webr.runtime.templateComponent;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Lets threads proceed one at a time, in the order they arrived.
 */
class ThreadSorterFair implements IThreadSorter {
  private final Queue<Thread> threadQueue = new LinkedList<Thread>();

  public ThreadSorterFair() {
  }

  public void startCurrentThreadSorted() {
    Thread currentThread = Thread.currentThread();
    synchronized (threadQueue) {
      threadQueue.offer(currentThread);
      // A thread proceeds only once it reaches the queue head; interrupts are swallowed and the
      // wait goes on.
      while (threadQueue.peek() != currentThread) {
        try {
          threadQueue.wait();
        } catch (InterruptedException e) {
          // ignore;
        }
      }
    }
  }

  public boolean tryStartCurrentThreadSorted(long timeout) {
    Thread currentThread = Thread.currentThread();
    synchronized (threadQueue) {
      threadQueue.offer(currentThread);
      // Waits for a single wakeup only, so the timeout argument is not used.
      if (threadQueue.peek() != currentThread) {
        try {
          threadQueue.wait();
        } catch (InterruptedException e) {
          // ignore;
        }
        if (threadQueue.peek() != currentThread) {
          // A thread that is still not at the head after that wakeup leaves the queue and gives
          // up.
          threadQueue.remove(currentThread);
          return false;
        }
      }
      return true;
    }
  }

  public void finishCurrentThread() {
    Thread currentThread = Thread.currentThread();
    synchronized (threadQueue) {
      // Only the thread at the head may finish; notifyAll wakes every waiter so the new head can
      // proceed.
      if (!currentThread.equals(threadQueue.peek())) {
        throw new IllegalAccessError("ThreadSorterFair: can't finish current thread since it wasn't started");
      }
      threadQueue.poll();
      threadQueue.notifyAll();
    }
  }
}
