/*
 * Serves the "RemovedOnRender" root template as an action factory. Each createAction builds a
 * non-transactional action with no id parameter. That action creates the root template component,
 * with itself as the component's controller. The component therefore starts from a new parameter
 * map instead of the base class's parameters.
 */
package jetbrains.mps.webr.runtime.error;

import jetbrains.mps.webr.runtime.templateComponent.ActionController;
import jetbrains.mps.webr.runtime.templateComponent.ActionFactory;
import jetbrains.mps.webr.runtime.templateComponent.IdParameter;
import jetbrains.mps.webr.runtime.templateComponent.RootTemplateController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import org.apache.commons.lang.StringUtils;

import webr.framework.textBuilder.TBuilderContext;

public class RemovedOnRender_RootHtmlTemplateController extends RootTemplateController {
  public RemovedOnRender_RootHtmlTemplateController() {
    super("RemovedOnRender");
  }

  /**
   * idParameterValue is ignored; every action gets a null id parameter and transactional false.
   */
  public ActionController createAction(String idParameterValue, String windowId) {
    final IdParameter idParameter = null;

    return new Action(windowId, this, idParameter, false);
  }

  private static class Action extends TemplateActionController {
    public Action(String windowId, ActionFactory actionFactory, IdParameter idParameter, boolean transactional) {
      super("RemovedOnRender", windowId, actionFactory, transactional);
      setIdParameter(idParameter);
    }

    public TemplateComponent createTemplateComponent(TBuilderContext builderContext) {
      String rootTemplateName = "RemovedOnRender";
      // The first letter is upper-cased; the name is used as template name and ref name.
      rootTemplateName = StringUtils.capitalize(rootTemplateName);
      // The context's current template name must be set before the component is built, so it
      // matches the component's ref name.
      builderContext.setCurrentTemplateName(rootTemplateName);

      // Passing this as controller, with null parameters, makes the component's
      // initTemplateParameters take the newParamsMap branch.
      TemplateComponent templateComponent = new RemovedOnRender_RootHtmlTemplateComponent(this, rootTemplateName, null);
      templateComponent.setRefName(rootTemplateName);
      // Pushing and then at once popping leaves the context's component stack as it was when the
      // method returns.
      builderContext.pushCurrentTemplateComponent(templateComponent);

      builderContext.popCurrentTemplateComponent();

      return templateComponent;
    }
  }
}
