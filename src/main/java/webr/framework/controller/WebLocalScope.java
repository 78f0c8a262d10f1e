/*
 * Stores Spring beans of a custom scope in a BeanContainer picked per servlet context. When
 * BaseApplication reports a servlet context, the container is looked up in the shared
 * CONTAINER_HOLDER, and getNullableContainer offers a new one for a context that has none.
 * Otherwise the container comes from a thread-local that setLocalBeanContainer fills and
 * removeLocalBeanContainer clears. The same two calls also put the context and its "domain" init
 * parameter into the log4j MDC and take them out again. close and closeAll destroy containers
 * through the bean factory and drop them from the holder.
 */
package webr.framework.controller;

import java.util.LinkedList;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.MDC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.beans.factory.config.Scope;

public class WebLocalScope implements Scope {
    private static final Log log = LogFactory.getLog(WebLocalScope.class);
    /**
     * The class name and "ServletContext" are joined with no separator.
     */
    public static final String MDC_SERVLET_CONTEXT_KEY = WebLocalScope.class.getName() + "ServletContext";
    public static final String MDC_DOMAIN_KEY = "domain";

    public Object resolveContextualObject(String key) {
        return null;
    }

    /**
     * A first lookup without a lock serves existing beans. A second lookup under the container's
     * write lock keeps two threads from both running the factory for the same name. A null from
     * the factory is not stored, so the factory runs again on the next call.
     */
    public Object get(String name, ObjectFactory objectFactory) {
        BeanContainer container = getContainer();
        Object res = container.getBean(name);
        if (res != null) return res;
        // Beans that already exist are still returned while the container is being destroyed; only
        // the creation of new ones is refused.
        if (container.destroying) throw new IllegalStateException("Container already closed");
        synchronized (container.writeSynchObject) {
            res = container.getBean(name);
            if (res != null) return res;
            res = objectFactory.getObject();
            if (res != null) container.setBean(name, res);
            return res;
        }
    }

    public Object remove(String name) {
        BeanContainer container = getContainer();
        synchronized(container.writeSynchObject) {
            return container.remove(name);
        }
    }

    public void registerDestructionCallback(String name, Runnable callback) {
        getContainer().registerDestructionCallback(name, callback);
    }

    public String getConversationId() {
        return null;
    }

    static void close(ConfigurableBeanFactory factory) {
        BeanContainer container = getNullableContainer();
        if (container == null) {
            if (log.isWarnEnabled()) log.warn("No BeanContainer found, maybe WebLocalScope not yet initialized");
        } else {
            // The finally block unregisters the container from both the holder and this thread
            // even when destroy throws.
            try {
                container.destroy(factory);
            } finally {
                CONTAINER_HOLDER.remove(container);
                LOCAL_CONTAINER.remove();
            }
        }
    }

    static void closeAll(ConfigurableBeanFactory factory) {
        // Iterates over a copy of the holder's values. The holder is cleared only after every
        // destroy call has returned, and the thread-local is left as it is.
        LinkedList<BeanContainer> containers = new LinkedList(CONTAINER_HOLDER.values());
        for (BeanContainer container : containers) {
            container.destroy(factory);
        }
        CONTAINER_HOLDER.clear();
    }

    public static boolean isEmpty() {
        return CONTAINER_HOLDER.isEmpty();
    }

    @Nullable
    public static BeanContainer getContainerDontCreate() {
        ServletContext context = BaseApplication.getServletContext();
        if (context == null) return LOCAL_CONTAINER.get();
        return CONTAINER_HOLDER.get(context);
    }

    @Nullable
    public static BeanContainer getNullableContainer() {
        ServletContext context = BaseApplication.getServletContext();
        BeanContainer container = null;
        if (context == null) {
            container = LOCAL_CONTAINER.get();
            if (container == null) return null;
        } else {
            container = CONTAINER_HOLDER.get(context);
            if (container == null) container = CONTAINER_HOLDER.putIfAbsent(context, new BeanContainer(context));
        }
        return container;
    }

    @NotNull
    public static BeanContainer getContainer() {
        BeanContainer result = getNullableContainer();
        if (result == null) {
            // fail always throws, so this return never completes; its BeanContainer return type
            // only lets it stand in an expression.
            return fail();
        }
        return result;
    }

    static BeanContainer fail() {
        throw new IllegalStateException("No local bean container provided!");
    }

    @NotNull
    public static BeanContainer getContainer(ServletContext context) {
        BeanContainer result = CONTAINER_HOLDER.get(context);
        if (result == null) fail();
        return result;
    }

    public static void setLocalBeanContainer(BeanContainer beanContainer) {
        LOCAL_CONTAINER.set(beanContainer);
        MDC.put(MDC_SERVLET_CONTEXT_KEY, beanContainer.getContext());

        // The domain key is set only when the context defines that init parameter, so an earlier
        // value on this thread may remain.
        String domain = beanContainer.getContext().getInitParameter(MDC_DOMAIN_KEY);
        if (domain != null)
            MDC.put(MDC_DOMAIN_KEY, domain);
    }

    public static void removeLocalBeanContainer() {
        LOCAL_CONTAINER.remove();
        MDC.remove(MDC_SERVLET_CONTEXT_KEY);
        MDC.remove(MDC_DOMAIN_KEY);
    }

    public static final ThreadLocal<BeanContainer> LOCAL_CONTAINER = new ThreadLocal();
    public static final ContainerHolder CONTAINER_HOLDER = newContainerHolder();

    public static ContainerHolder newContainerHolder() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case,
        // so any other value selects the multiple-container holder.
        if (Boolean.getBoolean("jetbrains.webr.singleTierApp")) return new SingleContainerHolder();
        return new MultipleContainerHolder();
    }
}
