/*
 * No-op implementation of every callback, so subclasses override only the phases they need.
 */
package webr.framework.controller;

import javax.servlet.GenericServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletListenerAdapter implements ServletListener {
  public void beforeServletInit(GenericServlet sender) {
  }

  public void afterServletInit() {
  }

  public void startRequestProcessing(HttpServletRequest request, HttpServletResponse response, GenericServlet sender) {
  }

  public void finishRequestProcessing() {
  }

  public void beforeServletDestroy(GenericServlet sender) {
  }

  public void afterServleDestroy() {
  }
}
