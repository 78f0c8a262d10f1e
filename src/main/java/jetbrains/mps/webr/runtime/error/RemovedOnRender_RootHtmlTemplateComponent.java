/*
 * Renders the page shown when content was removed: a single h1 holding a localized message, with a
 * link inside it that calls history.back(). The constructors pass an action controller, a parent,
 * a template name and parameters to the base template component. The forms that take no name use
 * "RemovedOnRender". The "localizer" bean is fetched from the service locator each time the
 * template renders.
 */
package jetbrains.mps.webr.runtime.error;

import java.util.Map;

import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class RemovedOnRender_RootHtmlTemplateComponent extends TemplateComponent {
  /**
   * With a null action controller, initTemplateParameters defers to the superclass.
   */
  public RemovedOnRender_RootHtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public RemovedOnRender_RootHtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public RemovedOnRender_RootHtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public RemovedOnRender_RootHtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  public RemovedOnRender_RootHtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "RemovedOnRender", templateParameters);
  }

  public RemovedOnRender_RootHtmlTemplateComponent() {
    super(null, null, "RemovedOnRender");
  }

  /**
   * Writes, in order, an indent, the opening h1, the localized message, the closing h1 and a
   * newline. The message gets one argument: a callback that writes the link element into the
   * context it receives.
   */
  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    builderContext.appendIndent();
    builderContext.append("<h1>");
    ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("RemovedOnRender.Something_we_were_going_to_show_you_on_this_page_was_removed_Please_{try_again}", builderContext, new Object[]{new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        builderContext.append("<a");
        builderContext.append(" cn=\"");
        // The cn attribute carries the ref path of "return" for whichever template component is
        // current in the context when the callback runs.
        builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("return"));
        builderContext.append("\"");
        HtmlComponentUtil.addTemplateParamAttributes(builderContext);
        builderContext.append(" id=\"");
        // The id comes from the current component's full labeled input name for "return". It goes
        // through checkId and is then HTML-escaped.
        builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("return"))));
        builderContext.append("\"");
        builderContext.append(" href=\"");
        // The link only steps back in browser history; no server action is bound to it.
        builderContext.append(HtmlStringUtil.html("javascript:history.back()"));
        builderContext.append("\">");
        ((Localizer) ServiceLocator.getBean("localizer")).localizedMsgForTemplateContent("RemovedOnRender.try_again", builderContext, new Object[0]);
        builderContext.append("</a>");
      }
    }});
    builderContext.append("</h1>");
    builderContext.appendNewLine();
  }

  /**
   * A component built by an action controller starts from a fresh map from newParamsMap rather
   * than from the base class's parameters.
   */
  protected Map<String, Object> initTemplateParameters() {
    if (this.templateActionController != null) {
      return TemplateComponent.newParamsMap();
    } else {
      return super.initTemplateParameters();
    }
  }
}
