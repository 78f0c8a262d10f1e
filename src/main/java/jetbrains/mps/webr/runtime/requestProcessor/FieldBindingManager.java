/*
 * Records, for the current HTTP request only, which input name each entity field handler is bound
 * to. The map lives in a request attribute, so bindings end with the request and all instances
 * share them through it.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jetbrains.exodus.database.exceptions.EntityFieldHandler;

import webr.framework.controller.BaseApplication;

public class FieldBindingManager {
	private static String BINDING_ATTRIBUTE_NAME = FieldBindingManager.class.getName() + ".BINDING_ATTRIBUTE_NAME";

	public void addBinding(EntityFieldHandler entityFieldHandler, String inputName) {
		getBindings().put(entityFieldHandler, inputName);
	}

	public String getInputName(EntityFieldHandler entityFieldHandler) {
		return getBindings().get(entityFieldHandler);
	}

	/**
	 * The map is created on first access and stored back so later calls in the same request see
	 * it; binding a handler again overwrites its name, and getInputName returns null for a handler
	 * never bound.
	 */
	@SuppressWarnings({"unchecked"})
	private Map<EntityFieldHandler, String> getBindings() {
		HttpServletRequest request = BaseApplication.getRequest();
		Map<EntityFieldHandler, String> bindings = (Map<EntityFieldHandler, String>) request.getAttribute(BINDING_ATTRIBUTE_NAME);
		if (bindings == null) {
			bindings = new HashMap<EntityFieldHandler, String>();
			request.setAttribute(BINDING_ATTRIBUTE_NAME, bindings);
		}
		return bindings;
	}
}
