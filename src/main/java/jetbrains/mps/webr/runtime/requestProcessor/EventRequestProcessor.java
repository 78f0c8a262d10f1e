/*
 * Handles "_events" requests by routing the event named in the request to the action controller
 * registered for the browser window. When the window has no controller and the request's
 * http_session_id differs from the current session's id, the controller is fetched from that older
 * session's window manager, copied into the current one, and the old session's variables are
 * merged into the new session. If no controller is found, a reconnect response is returned.
 * Handler failures are logged, stored in the session and answered with a redirect to an internal
 * error action. Queued composite commands take priority over the handler's own response.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jetbrains.mps.webr.runtime.session.WebrSessionListenerImpl;
import jetbrains.mps.webr.runtime.templateComponent.ActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.url.RequestUri;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

import webr.framework.controller.BaseApplication;
import webr.framework.controller.ControllerOperations;
import webr.framework.controller.requestProcessor.RequestProcessor;
import webr.framework.runtime.response.ResponseAction;
import webr.framework.url.UrlUtil;

public class EventRequestProcessor implements RequestProcessor {
	protected static Log log = LogFactory.getLog(EventRequestProcessor.class);

	private Map<RequestProcessor, String> dependentRequestProcessors;

	public boolean isApplicable(RequestUri requestUri) {
		String actualController = requestUri.getElement(0);
		String expectedController = "_events";
		return actualController == expectedController || (actualController != null && actualController.equalsIgnoreCase(expectedController));
	}

	public Map<RequestProcessor, String> getDependentRequestProcessors() {
		return dependentRequestProcessors;
	}

	public void setDependentRequestProcessors(Map<RequestProcessor, String> dependentRequestProcessors) {
		this.dependentRequestProcessors = dependentRequestProcessors;
	}

	public ResponseAction processRequest(RequestUri requestUri) {
		try {
			WindowManager windowManager = WindowManager.getWindowManager();
			String windowId = windowManager.getRequestWindowId();
			// Stays null when there is no window id or the controller is not a
			// TemplateActionController; the default response is then returned.
			ResponseAction responseAction = null;

			if (windowId != null) {
				ActionController actionController = windowManager.getActionController(windowId);
				if (actionController == null) {
					String oldSessionId = BaseApplication.getRequest().getParameter("http_session_id");
					HttpSession currSession = BaseApplication.getRequest().getSession();
					// Recovery is tried only when the session id sent by the client differs from
					// the current session's id.
					if (notEqual(oldSessionId, currSession.getId())) {
						HttpSession oldSession = getSession(oldSessionId);
						actionController = findController(oldSession, windowId, windowManager);
						// The merge runs even when no controller was recovered, so old session
						// variables are carried over before any reconnect response.
						mergeSessions(currSession, oldSession);
					}

					//if controller can't be restored
					if (actionController == null) {
						return ResponseFactory.getJsResponseFactory().getReconnectedResponse();
					}
				}

				if (actionController instanceof TemplateActionController) {
					TemplateActionController templateActionController = (TemplateActionController) actionController;
					String eventSource = ControllerOperations.getEventSource();
					String eventName = ControllerOperations.getEventName();
					try {
						responseAction = templateActionController.handleEvent(eventSource, eventName);
					} catch (Throwable e) {
						if (log.isErrorEnabled()) {
							log.error("Error while processing event [" + eventSource + ":" + eventName + "]", e);
						}
						BaseApplication.setSessionField("POSTPONED_EXCEPTION", e);
						return ResponseFactory.getInstance().getRedirectResponse(
								UrlUtil.getDispatchActionUrl("_InternalErrorThrow", ""));
					}
				}
			}


			// Checked after the handler has run, so commands it queued replace its return value.
			if (!BaseApplication.getCompositeCommand().isEmpty()) {
				return BaseApplication.getCompositeCommand();
			}
			return responseAction == null ? ControllerOperations.getDefaultResponseAction() : responseAction;
		} finally {
			if (log.isTraceEnabled()) {
        log.trace(DnqUtils.getTransactionsDump());
			}
		}
	}

	/**
	 * On success the controller is registered under the same window id in the current window
	 * manager, so later events in this session find it directly.
	 */
	private ActionController findController(HttpSession oldSession, String windowId, WindowManager currWindowManager) {
		WindowManager oldWindowManager = WindowManager.getWindowManager(oldSession);
		ActionController actionController = null;
		if (oldWindowManager != null) {
			actionController = oldWindowManager.getActionController(windowId);
			if (actionController != null) {
				currWindowManager.replaceActionController(windowId, actionController);
			}
		}
		return actionController;
	}

	private HttpSession getSession(String sessionId) {
		return WebrSessionListenerImpl.getInstance().getSession(sessionId);
	}

	/**
	 * The old session's variables form the base map and the new session's entries overwrite it on
	 * key clashes; the combined map is then stored as the new session's bean. Example: old {a=1,
	 * b=2} and new {b=3} give {a=1, b=3}. If the old bean cannot be read, the new session is
	 * returned unchanged; if the new one cannot be read, the old variables are copied as they are.
	 */
	public static HttpSession mergeSessions(@NotNull HttpSession newSession, HttpSession oldSession) {
		Map<String, Serializable> oldSessionVars;
		try {
			oldSessionVars = BaseApplication.getSessionBean(oldSession);
		} catch (Exception e) {
			return newSession;
		}

		if (oldSessionVars != null) {
			Map<String, Serializable> newSessionVars = null;
			try {
				newSessionVars = BaseApplication.getSessionBean(newSession);
			} catch (Exception e) {
			}
			if (newSessionVars != null) {
				oldSessionVars.putAll(newSessionVars);
			}
			BaseApplication.setSessionBean(newSession, oldSessionVars);
		}
		return newSession;
	}

	private static boolean notEqual(Object first, Object second) {
		// Null-safe inequality: two nulls count as equal, while null against a non-null value
		// counts as different.
		return first != null ? !first.equals(second) : first != second;
	}
}
