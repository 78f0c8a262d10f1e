/*
 * Handles URIs whose first segment is "_resources" (any casing). It returns a FreemarkerResponse
 * for the remaining path, so resolving and rendering the path is left to that response.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.util.Map;

import jetbrains.mps.webr.runtime.freemarker.FreemarkerResponse;
import jetbrains.mps.webr.runtime.url.RequestUri;

import webr.framework.controller.requestProcessor.RequestProcessor;
import webr.framework.runtime.response.ResponseAction;

public class TextRequestProcessor implements RequestProcessor {
  private Map<RequestProcessor, String> dependentRequestProcessors;

  @Override
  public boolean isApplicable(RequestUri requestUri) {
    String actualController = requestUri.getElement(0);
    String expectedController = "_resources";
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
    // The tail of the URI from element 1 on, without the "_resources" prefix.
    String path = requestUri.getTail(1);
    return new FreemarkerResponse(path);
  }

}
