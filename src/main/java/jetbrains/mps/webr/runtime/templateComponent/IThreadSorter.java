/*
 * Package-private contract for starting the current thread sorted, with or without a timeout, and
 * then finishing it.
 */
package jetbrains.mps.webr.runtime.templateComponent;

interface IThreadSorter {

    void startCurrentThreadSorted();

    boolean tryStartCurrentThreadSorted(long timeout);

    void finishCurrentThread();

}
