/*
 * Runs an action for the request's browser window and turns its outcome into a ResponseAction.
 * processRequest takes the window id from WindowManager or generates one, asks the factory for a
 * controller, and either refreshes the controller already registered for that window when the two
 * are the same, or registers the new one and enters it. doEnterAction maps the known exceptions
 * from enterAction to not-found, bad-request, forbidden or redirect responses and clears the
 * window's controller in each case. Concurrent actions are entered without being registered for
 * the window.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import jetbrains.mps.webr.runtime.converter.ConvertException;
import jetbrains.mps.webr.runtime.templateComponent.ActionController;
import jetbrains.mps.webr.runtime.templateComponent.ActionFactory;
import jetbrains.mps.webr.runtime.templateComponent.PageNotFoundException;
import jetbrains.mps.webr.runtime.templateComponent.RedirectException;

import webr.framework.controller.BaseApplication;
import webr.framework.runtime.response.ResponseAction;

public class ActionControllerUtil {

	/**
	 * Exceptions other than the four caught here propagate unchanged and leave the window's
	 * controller as it was set.
	 */
	private static ResponseAction doEnterAction(ActionController actionController, String windowId) {
		ResponseAction responseAction;
		try {
			responseAction = actionController.enterAction();
		} catch (PageNotFoundException e) {
			responseAction = ResponseFactory.getInstance().getNotFoundResponse(e.getMessage());
			WindowManager.getWindowManager().replaceActionController(windowId, null);
		} catch (ConvertException e) {
			responseAction = ResponseFactory.getInstance().getBadRequest(e.getMessage());
			WindowManager.getWindowManager().replaceActionController(windowId, null);
		} catch (SecurityException e) {
			responseAction = ResponseFactory.getInstance().getForbiddenResponse(e.getMessage());
			WindowManager.getWindowManager().replaceActionController(windowId, null);
		} catch (RedirectException e) {
			responseAction = ResponseFactory.getInstance().getRedirectResponse(e.getUrl());
			WindowManager.getWindowManager().replaceActionController(windowId, null);
		}
		return responseAction;
	}

	public static ResponseAction processRequest(final ActionFactory actionFactory, String controllerName, final String actionName) {
		WindowManager windowManager = WindowManager.getWindowManager();
		String windowId = windowManager.getRequestWindowId();
		boolean isWindowIdGenerated = false;
		if (windowId == null) {
			windowId = windowManager.generateWindowId();
			isWindowIdGenerated = true;
		}

		ActionController actionController = actionFactory.createAction(actionName, windowId);
		// The streamed-output flag is set before the action is entered or refreshed, so it is
		// already in effect while the action runs.
		if (actionController != null && actionController.isStreamedOutput()) {
			BaseApplication.setStreamedOutput();
		}

		ResponseAction responseAction;
		if (actionController != null) {
			ActionController oldController = windowManager.getActionController(windowId);

			// When isSame accepts the registered controller, that instance and its state are kept
			// and only refreshed; the newly created one is dropped.
			if (actionController.isSame(oldController)) {
				actionController = oldController;
				responseAction = actionController.refreshAction();
			} else {
				// A concurrent action is entered without being stored, so the window's current
				// controller stays in place.
				if (actionController.isConcurrentAction()) {
					responseAction = doEnterAction(actionController, windowId);
				} else {
					if (oldController == null) {
						windowManager.setActionController(windowId, actionController);
						responseAction = doEnterAction(actionController, windowId);
					} else {
						// The replace and the enter run under the WindowManager's lock, so they do
						// not interleave with other code holding the same lock; the first
						// registration for a window is done without it.
						synchronized (windowManager) {
							windowManager.replaceActionController(windowId, actionController);
							responseAction = doEnterAction(actionController, windowId);
						}
					}
				}
				// a concurrent action in a newly generated window is exited right away
				if (isWindowIdGenerated) {
					if(actionController.isConcurrentAction()) {
						actionController.exitActionSafe();
					}
				}
			}
		} else {
			// A null controller means the factory has no action of that name.
			responseAction = ResponseFactory.getInstance().getNotFoundResponse(
					"Action [" + actionName + "] wasn't found in controller [" + controllerName + "]");
		}

		return responseAction;
	}
}
