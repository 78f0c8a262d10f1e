/*
 * Abstract per-controller factory that creates an ActionController for an action name and window
 * id. Access is granted by default, and subclasses can restrict it by overriding hasAccess.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.io.Serializable;

public abstract class ActionFactory implements Serializable {
    private String controllerName;

    protected ActionFactory(String controllerName) {
        this.controllerName = controllerName;
    }

    public abstract ActionController createAction(String actionName, String windowId);

    public String getControllerName() {
        return controllerName;
    }

    public boolean hasAccess() {
        return true;
    }
}
