/*
 * Serves a resource bundle when the first URI element is "_resourceBundle", ignoring case. The
 * processor takes the rest of the URI as the bundle path and asks ResourceBundleManager for that
 * bundle. If no bundle is found, it returns a not-found response. Otherwise it returns an action
 * that writes the bundle later, as UTF-8, with the bundle's MIME type and cache headers.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.webr.runtime.cache.CacheControlUtil;
import jetbrains.mps.webr.runtime.resource.ResourceBundle;
import jetbrains.mps.webr.runtime.resource.ResourceBundleManager;
import jetbrains.mps.webr.runtime.url.RequestUri;

import webr.framework.controller.requestProcessor.RequestProcessor;
import webr.framework.runtime.response.ResponseAction;

public class ResourceBundleRequestProcessor implements RequestProcessor {

  private Map<RequestProcessor, String> dependentRequestProcessors;

  public boolean isApplicable(RequestUri requestUri) {
    String actualController = requestUri.getElement(0);
    String expectedController = "_resourceBundle";
    // A null first element never matches. Any other value is compared ignoring case, so
    // "_RESOURCEBUNDLE" matches.
    return expectedController == actualController
          || actualController != null && actualController.equalsIgnoreCase(expectedController);
  }

  public Map<RequestProcessor, String> getDependentRequestProcessors() {
    return dependentRequestProcessors;
  }

  public void setDependentRequestProcessors(Map<RequestProcessor, String> dependentRequestProcessors) {
    this.dependentRequestProcessors = dependentRequestProcessors;
  }

  public ResponseAction processRequest(RequestUri requestUri) {
    String path = null;
    // A mutable holder, so the anonymous action below can read the bundle even though the local
    // must stay final.
    final Wrappers._T<ResourceBundle> rb = new Wrappers._T<ResourceBundle>(null);
    // With nothing after the controller element, there is no bundle path. The full tail is kept
    // only for the error message, and the request falls through to not-found.
    if (isEmpty(requestUri.getTail(1))) {
      path = requestUri.getTail(0);
      rb.value = null;
    } else {
      // Drops the first character of the tail before the lookup.
      path = requestUri.getTail(1).substring(1);
      rb.value = ResourceBundleManager.getInstance().getResourceBundle(path);
    }

    if (rb.value == null) {
      return ResponseFactory.getInstance().getNotFoundResponse("Resource bundle with path [" + path + "] is not found.");
    }
    ResponseAction action = new ResponseAction() {
      // Nothing is written until doAction runs. The headers are set first because they must be set
      // before the body is written.
      public void doAction(HttpServletResponse response) throws IOException {
        response.setContentType(rb.value.getMimeType());
        response.setCharacterEncoding(StandardCharsets.UTF_8.toString());
        CacheControlUtil.setHeaders(response, true);

        OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
        rb.value.writeTo(writer);
        // Flushes the writer so its buffered characters reach the response stream; the writer is
        // not closed.
        writer.flush();
      }
    };
    return action;
  }

  public static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }
}
