/*
 * Handles requests whose first URI element names a root template known to the
 * "rootTemplateControllerContainer" bean. The processor passes the rest of the URI to that
 * template's controller through ActionControllerUtil. isApplicable and processRequest look up the
 * same container. If the lookup finds no controller, the processor builds a not-found response
 * from the current ResponseFactory.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.RootTemplateController;
import jetbrains.mps.webr.runtime.templateComponent.RootTemplateControllerContainer;
import jetbrains.mps.webr.runtime.url.RequestUri;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.requestProcessor.RequestProcessor;
import webr.framework.runtime.response.ResponseAction;

public class HtmlTemplateRequestProcessor implements RequestProcessor {

  protected static Log log = LogFactory.getLog(HtmlTemplateRequestProcessor.class);

  private Map<RequestProcessor, String> dependentRequestProcessors;

  /**
   * Decides by whether the container holds a template for the first URI element.
   */
  public boolean isApplicable(RequestUri requestUri) {
    String controller = requestUri.getElement(0);
    return ((RootTemplateControllerContainer) ServiceLocator.getBean("rootTemplateControllerContainer")).containsTemplate(controller);
  }

  public Map<RequestProcessor, String> getDependentRequestProcessors() {
    return dependentRequestProcessors;
  }

  public void setDependentRequestProcessors(Map<RequestProcessor, String> dependentRequestProcessors) {
    this.dependentRequestProcessors = dependentRequestProcessors;
  }

  public ResponseAction processRequest(RequestUri requestUri) {
    ResponseAction responseAction;
    try {
      String templateName = requestUri.getElement(0);
      RootTemplateController rootTemplateController = ((RootTemplateControllerContainer) ServiceLocator.getBean("rootTemplateControllerContainer")).getRootTemplateController(templateName);
      // Kept as a guard in case the container returns no controller even after isApplicable
      // matched.
      if (rootTemplateController == null) {
        responseAction = ResponseFactory.getInstance().getNotFoundResponse("Cannot find template: " + templateName);
      } else {
        // Passes the URI tail after the template name to the controller.
        responseAction = ActionControllerUtil.processRequest(rootTemplateController, templateName, requestUri.getTail(1, false));
      }
      return responseAction;
    } finally {
      if (log.isTraceEnabled()) {
        log.trace(DnqUtils.getTransactionsDump());
      }
    }
  }
}
