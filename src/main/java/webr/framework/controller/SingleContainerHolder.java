/*
 * A holder for exactly one bean container, kept in an AtomicReference. Every operation ignores the
 * servlet context, so all contexts share whichever container was registered first.
 */
package webr.framework.controller;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;

public class SingleContainerHolder implements ContainerHolder {

    private final AtomicReference<BeanContainer> value = new AtomicReference<BeanContainer>();

    public BeanContainer get(ServletContext context) {
        return value.get();
    }

    public BeanContainer putIfAbsent(ServletContext context, BeanContainer container) {
        // Only the first put wins, through compare-and-set from null; later callers get the
        // existing container back.
        return value.compareAndSet(null, container) ? container : value.get();
    }

    /**
     * Clears the slot whatever container is passed.
     */
    public void remove(BeanContainer container) {
        value.set(null);
    }

    public boolean isEmpty() {
        return value.get() == null;
    }

    public Collection<BeanContainer> values() {
        final BeanContainer result = value.get();
        if (result == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(result);
    }

    public void clear() {
        value.set(null);
    }
}
