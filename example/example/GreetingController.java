/*
 * Serves the page "Greeting". Each call of createAction makes a new action whose template
 * component is a fresh GreetingComponent.
 */
package example;

import jetbrains.mps.webr.runtime.templateComponent.ActionController;
import jetbrains.mps.webr.runtime.templateComponent.RootTemplateController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.textBuilder.TBuilderContext;

/**
 * The example page at /Greeting.
 */
public class GreetingController extends RootTemplateController {
  public GreetingController() {
    super("Greeting");
  }

  public ActionController createAction(String idParameterValue, String windowId) {
    // The id parameter is ignored; only the window id is passed to the action.
    return new Action(windowId, this);
  }

  private static class Action extends TemplateActionController {
    Action(String windowId, GreetingController factory) {
      super("Greeting", windowId, factory, false);
    }

    public TemplateComponent createTemplateComponent(TBuilderContext builderContext) {
      // The current template name is set on the builder context before the component is
      // constructed.
      builderContext.setCurrentTemplateName("Greeting");
      return new GreetingComponent(this);
    }
  }
}
