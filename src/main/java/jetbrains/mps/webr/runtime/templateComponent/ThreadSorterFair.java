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
      // Waits until the thread reaches the head or the timeout has passed.
      long deadline = System.currentTimeMillis() + timeout;
      while (threadQueue.peek() != currentThread) {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
          // A thread that is still not at the head when the time is up leaves the queue and gives
          // up.
          threadQueue.remove(currentThread);
          return false;
        }
        try {
          threadQueue.wait(left);
        } catch (InterruptedException e) {
          // ignore;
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
