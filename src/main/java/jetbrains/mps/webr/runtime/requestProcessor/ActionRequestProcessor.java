/*
 * Request processor for URIs whose first path element names a controller with a registered action
 * factory; the second element names the action, and handling is delegated to ActionControllerUtil.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ActionFactory;
import jetbrains.mps.webr.runtime.templateComponent.ActionFactoryContainer;
import jetbrains.mps.webr.runtime.url.RequestUri;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.requestProcessor.RequestProcessor;
import webr.framework.runtime.response.ResponseAction;

public class ActionRequestProcessor implements RequestProcessor {
	protected static Log log = LogFactory.getLog(ActionRequestProcessor.class);

	/**
	 * Only stored and returned here; this class never reads the map itself.
	 */
	private Map<RequestProcessor, String> dependentRequestProcessors;

	public boolean isApplicable(RequestUri requestUri) {
		String controller = requestUri.getElement(0);
		// The container is fetched from the service locator by bean name on each call rather than
		// cached.
		return ((ActionFactoryContainer) ServiceLocator.getBean("actionFactoryContainer")).containsFactory(controller);
	}

	public Map<RequestProcessor, String> getDependentRequestProcessors() {
		return dependentRequestProcessors;
	}

	public void setDependentRequestProcessors(Map<RequestProcessor, String> dependentRequestProcessors) {
		this.dependentRequestProcessors = dependentRequestProcessors;
	}

	public ResponseAction processRequest(RequestUri requestUri) {
		try {
			String controllerName = requestUri.getElement(0);
			// isApplicable checked containsFactory for the same element, so the factory is
			// expected to exist when the processor was chosen through it.
			ActionFactory factory = ((ActionFactoryContainer) ServiceLocator.getBean("actionFactoryContainer")).getFactory(controllerName);
			String actionName = requestUri.getElement(1);
			return ActionControllerUtil.processRequest(factory, controllerName, actionName);
		} finally {
			// Runs in finally, so the transaction dump is traced even when processing throws.
			if (log.isTraceEnabled()) {
        log.trace(DnqUtils.getTransactionsDump());
			}
		}
	}
}
