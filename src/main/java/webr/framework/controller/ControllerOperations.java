/*
 * Static helpers that controller code uses to read the current request. They get event names and
 * sources and convert typed parameters and labeled inputs through the central manager's type
 * converter. They also build redirect and default response actions. Every read goes through
 * BaseApplication.getRequest(), so calls need a request bound to the current thread.
 */
package webr.framework.controller;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jetbrains.exodus.util.StringInterner;
import jetbrains.mps.webr.runtime.converter.ConvertException;
import jetbrains.mps.webr.runtime.requestProcessor.FileUploadRequestProcessor;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.exception.EventParameterException;
import webr.framework.controller.exception.LabeledInputException;
import webr.framework.runtime.response.ResponseAction;
import webr.framework.url.UrlUtil;

public final class ControllerOperations {
  
  private static final Log log = LogFactory.getLog(ControllerOperations.class);

  private ControllerOperations() {

  }

  /**
   * Reads the "event_" parameter. It returns "not found" when there is no request or no such
   * parameter, so the result is never null, and the value is interned.
   */
  public static String getEventName() {
    final HttpServletRequest servletRequest = BaseApplication.getRequest();

    String eventName = null;

    if (servletRequest != null) {
      eventName = servletRequest.getParameter("event_");
    }

    if (eventName == null) {
      eventName = "not found";
    }

    return StringInterner.intern(eventName);
  }
  
  /**
   * A request attribute with the same name takes precedence and is returned without conversion.
   * Otherwise the string parameter is converted by the class name of parameterType. A
   * ConvertException becomes an EventParameterException that carries the name, type and raw value.
   */
  public static <T> T getEventParameter(String parameterName, Class<T> parameterType) {
    T param = (T) getAttribute(parameterName);
    if (param != null) {
      return param;
    }

    String valueAsString = getParameter(parameterName);
    try {
      return (T)
        BaseApplication.getCentralManager()
          .getTypeConvertManager()
          .fromString(valueAsString, parameterType.getName());
    } catch (ConvertException e) {
      throw new EventParameterException("Parameter [" + parameterName + "] has incorrect format", e, parameterName, parameterType.getName(), valueAsString);
    }
  }

  public static <T> T getLabeledInputValue(final String name, final Class<T> parameterType) {
    // File-upload types bypass string conversion and come from the upload processor by input name.
    if (DiskFileItem.class.isAssignableFrom(parameterType)) {
      return (T) FileUploadRequestProcessor.getFileItem(name);
    }
    final String valueAsString = getParameter(name);
    final String parameterTypeName = parameterType.getName();
    try {
      return (T) BaseApplication.getCentralManager().fromIdString(valueAsString, parameterTypeName);
    } catch (ConvertException e) {
      throw new LabeledInputException(e, name);
    }
  }

  /**
   * Without comma mode, each repeated parameter value is converted. In comma mode, a single value
   * such as "1,2,3" is split into "1", "2" and "3", with no trimming. A missing parameter gives an
   * empty list. Values that convert to null are dropped, and the first ConvertException aborts the
   * whole list.
   */
  public static <T> List<T> getLabeledInputValues(final String name, final Class<T> parameterType, boolean commaSeparatedValues) {
    final List<T> result = new ArrayList<T>();
    final String parameterTypeName = parameterType.getName();
    String[] valuesAsString;
    if (!commaSeparatedValues) {
      valuesAsString = getParameterValues(name);
      if (valuesAsString == null) return result;
    } else {
      String valueAsCommaSeparatedString = getParameter(name);
      if (valueAsCommaSeparatedString == null) return result;
      valuesAsString = valueAsCommaSeparatedString.split(",");
    }
    for (String value : valuesAsString) {
      try {
        T v = (T) BaseApplication.getCentralManager().fromIdString(value, parameterTypeName);
        if (v != null) {
          result.add(v);
        }
      } catch (ConvertException e) {
        throw new LabeledInputException(e, name);
      }
    }
    return result;
  }

  static String getParameter(String parameterName) {
    return StringInterner.intern(BaseApplication.getRequest().getParameter(parameterName));
  }

  static Object getAttribute(String parameterName) {
    return BaseApplication.getRequest().getAttribute(parameterName);
  }

  static String[] getParameterValues(String parameterName) {
    return BaseApplication.getRequest().getParameterValues(parameterName);
  }

  /**
   * Like getEventName but reads "event_source", and it calls getRequest() without checking it for
   * null.
   */
  public static String getEventSource() {
    String eventSource = BaseApplication.getRequest().getParameter("event_source");

    if (eventSource == null) {
      eventSource = "not found";
    }

    return StringInterner.intern(eventSource);
  }

  /**
   * Logs the target at debug level before delegating to the response factory.
   */
  public static ResponseAction getRedirectResponseAction(String url) {
    log.debug("Response: redirect to " + url);
    return ResponseFactory.getInstance().getRedirectResponse(url);
  }

  public static ResponseAction getRedirectSelfResponseAction() {
    return ResponseFactory.getInstance().getRedirectSelfResponse();
  }

  /**
   * Redirects to the application root URI that UrlUtil reports.
   */
  public static ResponseAction getRedirectToRootResponseAction() {
    return ResponseFactory.getInstance().getRedirectResponse(UrlUtil.getRootURI());
  }

  public static ResponseAction getDefaultResponseAction() {
    return ResponseFactory.getInstance().getDefaultResponse();
  }
}
