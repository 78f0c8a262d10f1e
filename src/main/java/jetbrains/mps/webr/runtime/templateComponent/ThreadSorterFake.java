/*
 * Thread sorter that never orders anything: starting does nothing, the timed start always
 * succeeds, and finishing does nothing.
 */
package jetbrains.mps.webr.runtime.templateComponent;

class ThreadSorterFake implements IThreadSorter {
  @Override
  public void startCurrentThreadSorted() {
  }

  @Override
  public boolean tryStartCurrentThreadSorted(long timeout) {
    return true;
  }

  @Override
  public void finishCurrentThread() {
  }
}
