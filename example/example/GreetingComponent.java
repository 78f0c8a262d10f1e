/*
 * Renders the Greeting page as a form holding the window id and one text input bound to the field
 * name, and registers three event handlers on the component. renderTemplate registers the bound
 * value with a populator that writes the submitted text back into name, so the field keeps what
 * was typed and the next render shows it. "greet" reads the input's submitted value directly,
 * while "check" tests the field.
 */
package example;

import java.util.Map;

import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.runtime.component.BaseHtmlTemplate;
import jetbrains.mps.webr.runtime.requestProcessor.MimeType;
import jetbrains.mps.webr.runtime.templateComponent.BoundValue;
import jetbrains.mps.webr.runtime.templateComponent.ITemplateComponentProvider;
import jetbrains.mps.webr.runtime.templateComponent.LinkUtil;
import jetbrains.mps.webr.runtime.templateComponent.LogicException;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.ValuePopulator;

import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.runtime.constants.GenConstants;
import webr.framework.textBuilder.TBuilderContext;

/**
 * A name input and three events: "greet" answers a message with the name, "check" refuses an
 * empty name, "fail" breaks.
 */
public class GreetingComponent extends TemplateComponent {
  /**
   * Starts empty, so the first render shows an empty input and "check" refuses it until a name has
   * been populated.
   */
  private String name = "";

  public GreetingComponent(TemplateActionController controller) {
    super(controller, null, "Greeting", TemplateComponent.newParamsMap());
    setRefName("Greeting");
  }

  protected void initEventHandlers() {
    addEventHandler(new TemplateEventHandler("greet", new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // Reads the request value of the labeled input rather than the field, so the greeting uses
        // the text just submitted.
        String value = ControllerOperations.getLabeledInputValue(getFullLabeledInputName("name"), String.class);
        addCommandResponse(BaseHtmlTemplate.showInfoMessage(GreetingComponent.this, "Hello, " + value + "!"));
      }
    }));
    addEventHandler(new TemplateEventHandler("check", new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // Both null and "" count as empty, and the LogicException carries the message for that
        // case.
        if (name == null || name.length() == 0) {
          throw new LogicException("Please enter a name");
        }
      }
    }));
    addEventHandler(new TemplateEventHandler("fail", new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        throw new IllegalStateException("Greeting failed");
      }
    }));
  }

  protected void renderTemplate(Map<String, Object> templateParameters, TBuilderContext builderContext) {
    String inputName = getFullLabeledInputName("name");
    // The string returned by registerInputValue is what the input's value attribute shows below.
    String value = registerInputValue(BoundValue.create(name, new ValuePopulator() {
      public void populate(BoundValue boundValue, ITemplateComponentProvider componentProvider) {
        name = (String) boundValue.getParameterValue(String.class);
      }
    }), inputName, false);
    builderContext.append("<html><head><title>Greeting</title>");
    // The stylesheet links and the script bundle tag are written into these blocks.
    builderContext.addContentPlaceholder("__CSS__");
    builderContext.addContentPlaceholder("__JAVASCRIPT__");
    LinkUtil.addInitialCssDependencies(builderContext);
    LinkUtil.addInitialScriptDependencies(builderContext);
    LinkUtil.insertLinkToBundle(MimeType.TEXT_CSS.getPresentation());
    LinkUtil.insertLinkToBundle(MimeType.TEXT_JAVASCRIPT.getPresentation());
    builderContext.append("</head><body><form>");
    // The hidden field sends the window id back as the GenConstants.WINDOW_ID parameter, which
    // BaseApplication.getCurrentWindowId reads on the next request unless a window id has been set
    // explicitly.
    builderContext.append("<input type=\"hidden\" name=\"" + GenConstants.WINDOW_ID + "\" value=\"" + HtmlStringUtil.html(builderContext.getWindowId()) + "\"/>");
    // Name and value are HTML-escaped, so a name containing quotes or "<" stays inside its
    // attribute.
    builderContext.append("<input type=\"text\" name=\"" + HtmlStringUtil.html(inputName) + "\" value=\"" + HtmlStringUtil.html(value) + "\"/>");
    builderContext.append("</form></body></html>");
    builderContext.appendNewLine();
  }
}
