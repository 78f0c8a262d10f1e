/*
 * Action factory named "_InternalErrorThrow" whose action, on entry, rethrows an exception stored
 * in the session field "POSTPONED_EXCEPTION". No path through its entry method returns normally.
 */
package jetbrains.mps.webr.runtime.error;

import jetbrains.mps.webr.runtime.templateComponent.ActionController;
import jetbrains.mps.webr.runtime.templateComponent.ActionFactory;

import webr.framework.controller.BaseApplication;
import webr.framework.runtime.response.ResponseAction;

public class _InternalErrorThrow_DispatchAction extends ActionFactory {
  public _InternalErrorThrow_DispatchAction() {
    super("_InternalErrorThrow");
  }

  public ActionController createAction(String idParameter, String windowId) {
    return new Action(windowId, this, idParameter);

  }

  private static class Action extends ActionController {
    public Action(String windowId, ActionFactory actionFactory, String idParameter) {
      // The incoming id parameter is discarded and the action is named "dispatchAction".
      super("dispatchAction", windowId, actionFactory);
      setIdParameter(null);
    }

    /**
     * RuntimeException and Error are thrown as they are, while a checked exception is wrapped in
     * RuntimeException. If the session holds nothing, the action fails with IllegalStateException
     * instead.
     */
    protected ResponseAction doEnterAction() {
      {
        Throwable e = (Throwable) BaseApplication.getSessionField("POSTPONED_EXCEPTION");
        if (e != null) {
          if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
          } else if (e instanceof Error) {
            throw (Error) e;
          } else {
            throw new RuntimeException(e);
          }
        } else {
          throw new IllegalStateException("Can't find postponed exception");
        }
      }
    }
  }
}
