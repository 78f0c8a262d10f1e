package jetbrains.mps.webr.userManagement.runtime;

import webr.framework.controller.ControllerOperations;
import webr.framework.runtime.response.ResponseAction;

/**
 * Where the user goes after logging out: the start page.
 */
public class SecurityNavigator {
  public ResponseAction getLogoutResponseAction() {
    // Always goes to the root page, whatever page the user logged out from.
    return ControllerOperations.getRedirectToRootResponseAction();
  }
}
