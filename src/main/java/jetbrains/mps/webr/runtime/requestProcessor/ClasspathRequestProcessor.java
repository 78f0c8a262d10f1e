/*
 * Serves classpath resources for URIs whose first element is "_classpath", ignoring case, by
 * passing the URI tail after that element to ResponseFactory.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.util.Map;

import jetbrains.mps.webr.runtime.url.RequestUri;

import webr.framework.controller.requestProcessor.RequestProcessor;
import webr.framework.runtime.response.ResponseAction;

public class ClasspathRequestProcessor implements RequestProcessor {
	private Map<RequestProcessor, String> dependentRequestProcessors;

	public boolean isApplicable(RequestUri requestUri) {
		String actualController = requestUri.getElement(0);
		String expectedController = "_classpath";
		// The reference comparison matches only the identical literal; a null first element never
		// matches, since the equalsIgnoreCase branch is guarded.
		return actualController == expectedController || (actualController != null && actualController.equalsIgnoreCase(expectedController));
	}

	/**
	 * Only stored and returned; nothing in this class reads it.
	 */
	public Map<RequestProcessor, String> getDependentRequestProcessors() {
		return dependentRequestProcessors;
	}

	public void setDependentRequestProcessors(Map<RequestProcessor, String> dependentRequestProcessors) {
		this.dependentRequestProcessors = dependentRequestProcessors;
	}

	public ResponseAction processRequest(RequestUri requestUri) {
		String path = requestUri.getTail(1);
		return ResponseFactory.getInstance().getResourceResponse(path);
	}
}
