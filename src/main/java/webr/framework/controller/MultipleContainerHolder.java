/*
 * Holds one bean container per servlet context in a copy-on-write map. Readers use the volatile
 * reference without locking. Writers take a latch, build a new map and publish it with one
 * assignment, so a reader sees either the old or the new map and never a half-updated one.
 */
package webr.framework.controller;

import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletContext;

import jetbrains.exodus.core.dataStructures.hash.HashMap;
import jetbrains.exodus.core.execution.locks.Latch;

public class MultipleContainerHolder implements ContainerHolder {

    /**
     * Volatile so that a map published by a writer is visible to lock-free readers. A published
     * map is never modified afterwards.
     */
    private volatile Map<ServletContext, BeanContainer> containers = new HashMap<ServletContext, BeanContainer>();
    private final Latch writeLock = Latch.create();

    public BeanContainer get(ServletContext context) {
        return containers.get(context);
    }

    /**
     * If the context already has a container, that container is returned and the argument is
     * discarded. Otherwise the existing entries are copied into a new map with the new entry
     * added. An interrupt while waiting for the latch is rethrown as a RuntimeException.
     */
    public BeanContainer putIfAbsent(ServletContext context, BeanContainer beanContainer) {
        try {
            writeLock.acquire();
            final Map<ServletContext, BeanContainer> containers = this.containers;
            BeanContainer container = containers.get(context);
            if (container == null) {
                final Map<ServletContext, BeanContainer> result = new HashMap<ServletContext, BeanContainer>(containers.size() + 1);
                for (ServletContext existing : containers.keySet()) {
                    result.put(existing, containers.get(existing));
                }
                container = beanContainer;
                result.put(context, container);
                this.containers = result;
            }
            return container;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            writeLock.release();
        }
    }

    /**
     * Removes by the container's own context, not by identity: every entry whose key equals that
     * context is left out of the copy.
     */
    public void remove(BeanContainer container) {
        try {
            writeLock.acquire();
            final ServletContext removed = container.getContext();
            final Map<ServletContext, BeanContainer> containers = this.containers;
            final Map<ServletContext, BeanContainer> result = new HashMap<ServletContext, BeanContainer>(containers.size() - 1);
            for (ServletContext context : containers.keySet()) {
                if (!removed.equals(context)) {
                    result.put(context, containers.get(context));
                }
            }
            this.containers = result;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            writeLock.release();
        }
    }

    public boolean isEmpty() {
        return containers.isEmpty();
    }

    /**
     * Returns the values of the map current at call time; later writes do not appear in it.
     */
    public Collection<BeanContainer> values() {
        return containers.values();
    }

    public void clear() {
        try {
            writeLock.acquire();
            containers = new HashMap<ServletContext, BeanContainer>();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            writeLock.release();
        }
    }
}
