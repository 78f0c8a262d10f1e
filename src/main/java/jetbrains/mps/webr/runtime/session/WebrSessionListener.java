/*
 * Servlet session listener that forwards session creation and destruction to the
 * WebrSessionListenerImpl bean from ServiceLocator. Any exception is logged at error level rather
 * than rethrown, so the container never sees it. For destruction it first makes sure
 * BaseApplication has a servlet context, installing the session's own context for the length of
 * the call when none is set.
 */
package jetbrains.mps.webr.runtime.session;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.BaseApplication;

public class WebrSessionListener implements HttpSessionListener {

    protected static Log log = LogFactory.getLog(WebrSessionListener.class);

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        // Records whether this call installed the context, so the finally block clears only what
        // it set and leaves an existing context alone.
        boolean wasServletSet = false;
        try {
            HttpSession session = event.getSession();
            if(session!=null) {
                ServletContext context = session.getServletContext();
                if(BaseApplication.getServletContext()==null) {
                    BaseApplication.startSessionDestroy(context);
                    wasServletSet = true;
                }
                // Delegation is skipped when the service locator is not initialized, and
                // destruction then does nothing further.
                if (ServiceLocator.isInited()) {
                    WebrSessionListenerImpl webrSessionListener = WebrSessionListenerImpl.getInstance();
                    webrSessionListener.sessionDestroyed(session, context);
                }
            }
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("Exception while sessionDestroyed", ex);
            }
        } finally {
            if(wasServletSet) {
                BaseApplication.finishSessionDestroy();
            }
        }
    }

    @Override
    public void sessionCreated(HttpSessionEvent event) {
        try {
            HttpSession session = event.getSession();
            if(session!=null) {
                ServletContext context = session.getServletContext();
                // Unlike destruction there is no isInited check here; a failing lookup ends up in
                // the catch below and is only logged.
                WebrSessionListenerImpl webrSessionListener = WebrSessionListenerImpl.getInstance();
                webrSessionListener.sessionCreated(session, context);
            }
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("Exception while sessionCreated", ex);
            }
        }
    }
}
