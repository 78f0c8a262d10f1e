/*
 * Keeps one include context per thread behind a single shared instance, so a template method
 * running during processing can find the context that was set on the same thread by the code that
 * started processing.
 */
package jetbrains.mps.webr.runtime.freemarker.ftlInclude;

final class FtlIncludeThreadLocal {
    private static final FtlIncludeThreadLocal INSTANCE = new FtlIncludeThreadLocal();

    private final ThreadLocal<FtlIncludeContext> myIncludeContextThreadLocal = new ThreadLocal<FtlIncludeContext>();

    private FtlIncludeThreadLocal() {
    }

    static FtlIncludeThreadLocal getInstance() {
        return INSTANCE;
    }

    void set(FtlIncludeContext ftlIncludeContext) {
        myIncludeContextThreadLocal.set(ftlIncludeContext);
    }

    FtlIncludeContext get() {
        return myIncludeContextThreadLocal.get();
    }

    void remove() {
        myIncludeContextThreadLocal.remove();
    }
}
