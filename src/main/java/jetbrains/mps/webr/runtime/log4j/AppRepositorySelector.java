/*
 * Gives each web application its own log4j logger hierarchy, keyed by the thread's context class
 * loader. The first init call installs a single selector with LogManager and keeps the repository
 * that was active before as the fallback. Every init call then builds a new hierarchy with a DEBUG
 * root, configures it from the given XML URL with servlet-context attributes available for
 * variable substitution, and stores it under the current loader. Lookups fall back to the saved
 * default when the loader has no entry, and removeCurrent shuts down and drops the current
 * loader's hierarchy.
 */
package jetbrains.mps.webr.runtime.log4j;

import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RepositorySelector;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.xml.DOMConfigurator;

public class AppRepositorySelector implements RepositorySelector {

    /**
     * Set once the selector is installed; it is tested both before and inside the lock, so calls
     * after the first skip synchronization.
     */
    private static boolean READY = false;
    /**
     * Serves both as the lock for installation and as the guard passed to setRepositorySelector;
     * log4j requires any later call to setRepositorySelector to present this same object.
     */
    private static Object GUARD = LogManager.getRootLogger();
    /**
     * Synchronized because init, removeCurrent and lookups can run on different request and
     * startup threads at once.
     */
    private static Map<ClassLoader, LoggerRepository> REPOSITORIES = Collections.synchronizedMap(new HashMap<ClassLoader, LoggerRepository>());
    private static LoggerRepository DEFAULT_REPOSITORY;

    private AppRepositorySelector() {
    }

    public LoggerRepository getLoggerRepository() {
        return getCurrentLoggerRepository();
    }

    public static void init(ServletContext context, URL log4jURL) throws ServletException {
        // initialize once:
        if (!READY) {
            synchronized (GUARD) {
                if (!READY) {
                    // Must be read before the selector is replaced: once installed,
                    // LogManager.getLoggerRepository routes through this selector, whose lookup
                    // would find the default still null.
                    DEFAULT_REPOSITORY = LogManager.getLoggerRepository();
                    RepositorySelector instance = new AppRepositorySelector();
                    LogManager.setRepositorySelector(instance, GUARD);
                    READY = true;
                }
            }
        }

        // create & initialise a new logger repository per application:
        Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.DEBUG));
        // Because the key is the context class loader, init must run on a thread whose context
        // loader identifies the application; a second init under the same loader replaces the
        // earlier hierarchy without shutting it down.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Configuring before the put means no thread can look up a half-configured hierarchy; if
        // configuration fails, the ServletException propagates and nothing is stored.
        initLoggers(context, log4jURL, hierarchy);
        REPOSITORIES.put(loader, hierarchy);
    }

    public static void removeCurrent() {
        // Shutting down only when an entry existed makes repeated calls for the same loader
        // harmless.
        LoggerRepository repository = REPOSITORIES.remove(Thread.currentThread().getContextClassLoader());
        if (repository != null) {
            repository.shutdown();
        }
    }

    private static void initLoggers(ServletContext context, URL log4jURL, Hierarchy hierarchy) throws ServletException {
        try {
            final Properties configProps = new Properties();

            // Every servlet-context attribute is copied so its name can be used as a placeholder
            // in the XML file.
            for (final Enumeration iter = context.getAttributeNames();
                         iter.hasMoreElements(); ) {
                final String name = (String) iter.nextElement();
                configProps.put(name, context.getAttribute(name));
            }

            new DOMConfigurator() {
                @Override
                protected String subst(final String value) {
                    try {
                        return OptionConverter.substVars(value, configProps);
                    }
                    catch (IllegalArgumentException e) {
                        // substVars throws IllegalArgumentException for a malformed placeholder
                        // such as an unclosed "${"; the raw value is then used instead of failing
                        // the whole configuration.
                        LogLog.warn(
                                "Could not perform custom variable substitution.", e);

                        return value;
                    }
                }
            }.doConfigure(log4jURL, hierarchy);
        }
        catch (final Exception e) {
            // Any configuration failure, including a bad URL or malformed XML, is reported to the
            // servlet container as a ServletException.
            throw new ServletException(e);
        }
    }

    public static LoggerRepository getCurrentLoggerRepository() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        LoggerRepository repository = REPOSITORIES.get(loader);
        // A thread whose context loader never called init, such as a container thread, logs
        // through the repository that was active before installation.
        return repository == null ? DEFAULT_REPOSITORY : repository;
    }
}
