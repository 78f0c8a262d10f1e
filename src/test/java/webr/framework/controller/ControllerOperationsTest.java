/*
 * Before each test a proxy request backed by the parameters map is bound to the thread, and after
 * each test the binding is dropped. Tests fill the map and then call getLabeledInputValues. With
 * the flag true, 1,2,,3 gives 1, 2 and 3, and the empty item is dropped. With false, the repeated
 * values 4 and 5 give one item each. An absent name gives an empty list, and a failed conversion
 * is thrown as LabeledInputException.
 */
package webr.framework.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import jetbrains.mps.webr.runtime.servlet.RunningWebapp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import webr.framework.controller.exception.LabeledInputException;

/**
 * Labeled input values read from a request bound on this thread, converted by the running
 * webapp's converters.
 */
public class ControllerOperationsTest {
  /**
   * The proxy reads this map on every call, so a test can set values after the request is bound.
   */
  private final Map<String, String[]> parameters = new HashMap<String, String[]>();
  private final GenericServlet servlet = new GenericServlet() {
    public void service(ServletRequest request, ServletResponse response) {
    }

    public ServletContext getServletContext() {
      return null;
    }
  };

  @Before
  public void bindRequest() throws Exception {
    // Starts the webapp so its converters are available before any value is converted.
    RunningWebapp.url("/");
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletRequest.class}, new InvocationHandler() {
      public Object invoke(Object proxy, Method method, Object[] args) {
        // The first argument is taken as the parameter name for every method. getParameterValues
        // gets the whole array; any other method gets its first value, or null.
        String[] values = parameters.get(args[0]);
        if (method.getName().equals("getParameterValues")) {
          return values;
        }
        return values == null ? null : values[0];
      }
    });
    BaseApplication.startRequestProcessing(request, null, servlet);
  }

  @After
  public void unbindRequest() {
    BaseApplication.finishRequestProcessing(servlet);
  }

  @Test
  public void commaSeparatedOrRepeatedValues() {
    parameters.put("ids", new String[]{"1,2,,3"});
    assertEquals(Arrays.asList(1, 2, 3), ControllerOperations.getLabeledInputValues("ids", Integer.class, true));
    parameters.put("ids", new String[]{"4", "5"});
    assertEquals(Arrays.asList(4, 5), ControllerOperations.getLabeledInputValues("ids", Integer.class, false));
    assertEquals(0, ControllerOperations.getLabeledInputValues("none", Integer.class, true).size());
  }

  @Test
  public void conversionFailureNamesTheInput() {
    parameters.put("ids", new String[]{"1,x"});
    try {
      ControllerOperations.getLabeledInputValues("ids", Integer.class, true);
      fail();
    } catch (LabeledInputException e) {
      // The exception carries the converter's failure, whose display message comes from the
      // Integer conversion of x.
      assertEquals("Integer value expected", e.getConvertException().getDisplayMessage());
    }
  }
}
