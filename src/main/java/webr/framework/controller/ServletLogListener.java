/*
 * Puts the servlet context into the log4j MDC under WebLocalScope's key at the start of init, of
 * each request and of destroy. The matching after or finish callback removes it. Log lines written
 * in between can therefore carry the context.
 */
package webr.framework.controller;

import javax.servlet.GenericServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.MDC;

public class ServletLogListener extends ServletListenerAdapter {
  public void beforeServletInit(GenericServlet sender) {
    MDC.put(WebLocalScope.MDC_SERVLET_CONTEXT_KEY, sender.getServletContext());
  }

  public void afterServletInit() {
    MDC.remove(WebLocalScope.MDC_SERVLET_CONTEXT_KEY);
  }

  /**
   * The MDC is per thread, so this entry applies to the thread handling this request until
   * finishRequestProcessing.
   */
  public void startRequestProcessing(HttpServletRequest request, HttpServletResponse response, GenericServlet sender) {
    MDC.put(WebLocalScope.MDC_SERVLET_CONTEXT_KEY, sender.getServletContext());
  }

  public void finishRequestProcessing() {
    MDC.remove(WebLocalScope.MDC_SERVLET_CONTEXT_KEY);
  }

  public void beforeServletDestroy(GenericServlet sender) {
    MDC.put(WebLocalScope.MDC_SERVLET_CONTEXT_KEY, sender.getServletContext());
  }

  public void afterServleDestroy() {
    MDC.remove(WebLocalScope.MDC_SERVLET_CONTEXT_KEY);
  }
}
