/*
 * Action controller for simple, concurrent actions whose entry runs inside one transaction via
 * _Txn.eval: first init, then an optional basic-auth challenge, then processSimpleAction. The
 * default processSimpleAction returns null.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.teamsys.dnq.runtime.txn._Txn;

import webr.framework.runtime.response.ResponseAction;

public abstract class SimpleActionController extends ActionController {
  public SimpleActionController(String actionName, String windowId, ActionFactory actionFactory) {
    super(actionName, windowId, actionFactory);
  }

  public boolean isConcurrentAction() {
    return true;
  }

  public boolean requiresBasicAuth() {
    return false;
  }

  void init() {
    // nothing
  }

  protected ResponseAction doEnterAction() {
    return _Txn.<ResponseAction>eval(new _FunctionTypes._return_P0_E0<ResponseAction>() {
      public ResponseAction invoke() {
        // init runs first, inside the transaction, even when the auth check then returns early.
        SimpleActionController.this.init();
        // When basic auth is required, returns the auth-required response for getBasicAuthRealm,
        // and processSimpleAction never runs.
        if (SimpleActionController.this.requiresBasicAuth()) {
          return ResponseFactory.getInstance().getAuthRequiredResponse(SimpleActionController.this.getBasicAuthRealm());
        }
        return SimpleActionController.this.processSimpleAction();
      }
    });
  }

  protected ResponseAction processSimpleAction() {
    return null;
  }

  protected String getBasicAuthRealm() {
    return "webr";
  }
}
