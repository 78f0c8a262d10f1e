/*
 * Binds a request-processing context to the thread with a bare servlet and no request, then sets
 * window id w1. ContentBuilder.toString hands its closure a context that reports w1 when the flag
 * is false and null when it is true.
 */
package jetbrains.mps.webr.runtime.util;

import static org.junit.Assert.assertEquals;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;

import webr.framework.controller.BaseApplication;

public class ContentBuilderTest {

  @Test
  public void rendersTheClosureWithTheWindowIdUnlessAskedNotTo() {
    // A servlet with no context serves only as an identity; the same instance is passed to
    // startRequestProcessing and finishRequestProcessing.
    GenericServlet servlet = new GenericServlet() {
      public void service(ServletRequest request, ServletResponse response) {
      }

      public ServletContext getServletContext() {
        return null;
      }
    };
    BaseApplication.startRequestProcessing(null, null, servlet);
    try {
      BaseApplication.setCurrentWindowId("w1");
      assertEquals("text in w1", ContentBuilder.toString(context -> context.append("text in " + context.getWindowId()), false));
      assertEquals("text in null", ContentBuilder.toString(context -> context.append("text in " + context.getWindowId()), true));
    } finally {
      // Unbinds in finally, so a failed assertion leaves no context on the thread for later tests.
      BaseApplication.finishRequestProcessing(servlet);
    }
  }
}
