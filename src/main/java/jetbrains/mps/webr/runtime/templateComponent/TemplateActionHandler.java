/*
 * Event handler that also holds a response action, which subclasses set and the caller reads after
 * handling.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import webr.framework.runtime.response.ResponseAction;

public abstract class TemplateActionHandler extends TemplateEventHandler {
  protected ResponseAction responseAction;

  public TemplateActionHandler(String eventName) {
    super(eventName);
  }

  public ResponseAction getResponseAction() {
    return responseAction;
  }
}
