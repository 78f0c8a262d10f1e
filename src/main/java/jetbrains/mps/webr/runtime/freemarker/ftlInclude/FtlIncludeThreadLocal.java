package jetbrains.mps.webr.runtime.freemarker.ftlInclude;

/**
 * Process-wide holder for the include context of the current thread, so each rendering thread sees
 * only its own context.
 */
final class FtlIncludeThreadLocal {
    private static final FtlIncludeThreadLocal INSTANCE = new FtlIncludeThreadLocal();

    private final ThreadLocal<FtlIncludeContext> myTemplateComponentThreadLocal = new ThreadLocal<FtlIncludeContext>();

    private FtlIncludeThreadLocal() {
    }

    static FtlIncludeThreadLocal getInstance() {
        return INSTANCE;
    }

    void set(FtlIncludeContext ftlIncludeContext) {
        myTemplateComponentThreadLocal.set(ftlIncludeContext);
    }

    FtlIncludeContext get() {
        return myTemplateComponentThreadLocal.get();
    }

    /**
     * Must run after processing, or a pooled thread keeps a stale context and the next include
     * could build into the wrong component.
     */
    void remove() {
        myTemplateComponentThreadLocal.remove();
    }
}
