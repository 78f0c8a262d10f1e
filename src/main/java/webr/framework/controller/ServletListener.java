/*
 * Callbacks around a servlet's init, each request, and destroy; every phase has a before and after
 * or start and finish pair.
 */
package webr.framework.controller;

import javax.servlet.GenericServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ServletListener {

  void beforeServletInit(GenericServlet sender);

  void afterServletInit();

  void startRequestProcessing(HttpServletRequest request, HttpServletResponse response, GenericServlet sender);

  void finishRequestProcessing();

  void beforeServletDestroy(GenericServlet sender);

  void afterServleDestroy();
}
