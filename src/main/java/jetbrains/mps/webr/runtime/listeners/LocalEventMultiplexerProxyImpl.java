/*
 * Stores entity listeners per entity type id in a map guarded by a read-write lock: adds and
 * removes take the write lock, and lookups take the read lock. A type's queue is dropped once it
 * becomes empty, so a lookup then returns null rather than an empty collection.
 */
package jetbrains.mps.webr.runtime.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jetbrains.exodus.database.IEntityListener;

public class LocalEventMultiplexerProxyImpl implements LocalEventsMultiplexerProxy {
    private final Map<String, Queue<IEntityListener>> typeToListeners = new HashMap<String, Queue<IEntityListener>>();
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    @Override
    public void addListener(String entityTypeId, IEntityListener entityListener) {
        rwl.writeLock().lock();
        try {
            Queue<IEntityListener> listeners = typeToListeners.get(entityTypeId);
            if (listeners == null) {
                listeners = new ConcurrentLinkedQueue<IEntityListener>();
                typeToListeners.put(entityTypeId, listeners);
            }
            // Duplicates are kept: a listener added twice is returned twice, and one remove call
            // takes away only one copy.
            listeners.add(entityListener);
        } finally {
            rwl.writeLock().unlock();
        }
    }

    @Override
    public void removeListener(String entityTypeId, IEntityListener entityListener) {
        rwl.writeLock().lock();
        try {
            Queue<IEntityListener> listeners = typeToListeners.get(entityTypeId);
            if (listeners != null) {
                listeners.remove(entityListener);
                if (listeners.size() == 0) {
                    typeToListeners.remove(entityTypeId);
                }
            }
        } finally {
            rwl.writeLock().unlock();
        }
    }

    @Override
    public Iterable<IEntityListener> getListeners(String entityTypeId) {
        rwl.readLock().lock();
        try {
            // Returns the live queue, not a copy. Because it is a concurrent queue, it can still
            // be iterated after the lock is released while other threads change it.
            return typeToListeners.get(entityTypeId);
        } finally {
            rwl.readLock().unlock();
        }
    }
}
