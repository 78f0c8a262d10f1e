/*
 * Serves RSS feeds for URIs shaped "_rss/<template>". It looks the template's action factory up in
 * the rssTemplateContainer bean and runs it through ActionControllerUtil under controller name
 * "_rss". An unknown template gives a 404 from ResponseFactory.getInstance, which may be the JS
 * variant for XMLHttpRequest calls.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ActionFactory;
import jetbrains.mps.webr.runtime.templateComponent.RssTemplateContainer;
import jetbrains.mps.webr.runtime.url.RequestUri;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.controller.requestProcessor.RequestProcessor;
import webr.framework.runtime.response.ResponseAction;

public class RssTemplateRequestProcessor implements RequestProcessor {
  private Map<RequestProcessor, String> dependentRequestProcessors;

  @Override
  public boolean isApplicable(RequestUri requestUri) {
    String actualController = requestUri.getElement(0);
    String expectedController = "_rss";
    // Matches "_rss" in any casing; a null first segment is not applicable.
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
    // A missing second segment gives a null name, which is passed to the container lookup as is.
    String templateName = requestUri.getElement(1);
    ActionFactory rssActionFactory = ((RssTemplateContainer) ServiceLocator.getBean("rssTemplateContainer")).getRssTemplateFactory(templateName);
    ResponseAction responseAction;
    if (rssActionFactory == null) {
      responseAction = ResponseFactory.getInstance().getNotFoundResponse("Cannot find rss template: " + templateName);
    } else {
      responseAction = ActionControllerUtil.processRequest(rssActionFactory, "_rss", templateName);
    }
    return responseAction;
  }
}
