/*
 * Handles the action "greeting" under the controller "home" by answering with a redirect to the
 * Greeting page; the target URL is built when the action runs.
 */
package example;

import jetbrains.mps.webr.runtime.templateComponent.ActionController;
import jetbrains.mps.webr.runtime.templateComponent.ActionFactory;
import jetbrains.mps.webr.runtime.templateComponent.SimpleActionController;

import webr.framework.controller.ControllerOperations;
import webr.framework.runtime.response.ResponseAction;
import webr.framework.url.UrlUtil;

/**
 * The example action /home/greeting, which redirects to the Greeting page.
 */
public class GreetingAction extends ActionFactory {
  public GreetingAction() {
    super("home");
  }

  public ActionController createAction(String actionName, String windowId) {
    // Any other action name yields null rather than a controller.
    if (!"greeting".equals(actionName)) {
      return null;
    }
    return new SimpleActionController(actionName, windowId, this) {
      protected ResponseAction processSimpleAction() {
        // The empty id adds no path segment, so the target is "<context path>/Greeting".
        return ControllerOperations.getRedirectResponseAction(UrlUtil.getHtmlTemplateUri("Greeting", ""));
      }
    };
  }
}
