/*
 * Handles requests whose first URI segment is "rest". It hands the URI to an optional
 * restRequestHandler bean and always returns an action that writes nothing, so any response
 * content must come from the handler. The int that handle returns is ignored.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.webr.runtime.url.RequestUri;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.requestProcessor.RequestProcessor;
import webr.framework.runtime.response.ResponseAction;

public class RestRequestProcessor implements RequestProcessor {
  /**
   * One stateless action shared by every request.
   */
  private static ResponseAction EMPTY = new ResponseAction() {
    @Override
    public void doAction(HttpServletResponse res) throws IOException {
    }
  };
  protected static Log log = LogFactory.getLog(RestRequestProcessor.class);
  private Map<RequestProcessor, String> dependentRequestProcessors;

  @Override
  public boolean isApplicable(RequestUri requestUri) {
    String actualController = requestUri.getElement(0);
    String expectedController = "rest";
    // The identity test only short-circuits an identical string. A null first segment gives false,
    // and any casing of "rest" gives true.
    return actualController == expectedController || actualController != null && actualController.equalsIgnoreCase(expectedController);
  }

  @Override
  public Map<RequestProcessor, String> getDependentRequestProcessors() {
    return dependentRequestProcessors;
  }

  public void setDependentRequestProcessors(Map<RequestProcessor, String> dependentRequestProcessors) {
    this.dependentRequestProcessors = dependentRequestProcessors;
  }

  @Override
  public ResponseAction processRequest(RequestUri requestUri) {
    RestHandler handler = (RestHandler) ServiceLocator.getOptionalBean("restRequestHandler");
    // When the bean lookup yields null, only a warning is logged and the empty action is still
    // returned.
    if (handler != null) {
      handler.handle(requestUri);
    } else {
      if (log.isWarnEnabled()) {
        log.warn("REST is not attached to application");
      }
    }
    return EMPTY;
  }
}
