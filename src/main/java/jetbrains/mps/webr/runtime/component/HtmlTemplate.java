/*
 * Adds three commands that re-render a template component on the client. Each one writes a refresh
 * command whose target is the template path, whose targetId is the element to replace, and whose
 * CDATA body is the component's refresh content. The component's template-not-loaded flag decides
 * which command applies: refresh skips unloaded templates, load acts only on an unloaded one and
 * marks it loaded, and unload acts only on a loaded one and marks it unloaded.
 */
package jetbrains.mps.webr.runtime.component;

import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.runtime.response.CommandResponseAction;
import webr.framework.runtime.response.CommandScriptor;
import webr.framework.runtime.response.JsCommandResponse;
import webr.framework.textBuilder.TBuilderContext;

public class HtmlTemplate extends BaseHtmlTemplate {
  public static JsCommandResponse refresh(final TemplateComponent component) {
    if (component == null) {
      return null;
    }
    // The flag is a Boolean, and only a non-null true counts as not loaded; null is treated like
    // false.
    Boolean isNotLoaded = component.isTemplateNotLoaded();
    if (isNotLoaded != null && isNotLoaded) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"refresh\" target=\"");
        // The path, element id and content are read from the component inside generateScript, when
        // the text is built, not when refresh is called.
        builderContext.append(component.getTemplatePath());
        builderContext.append("\" targetId=\"");
        builderContext.append(component.getRefreshElementId());
        builderContext.append("\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        // Two indents put the refresh content one level deeper than the command tag.
        builderContext.appendIndent();
        builderContext.append(component.getRefreshContent());
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false, "refresh" + component.getRefreshElementId());
  }

  public static JsCommandResponse load(final TemplateComponent component) {
    if (component == null) {
      return null;
    }
    Boolean isNotLoaded = component.isTemplateNotLoaded();
    if (isNotLoaded != null && isNotLoaded) {
      // The flag is cleared before the command is built, so a second load on the same component
      // returns null.
      component.setTemplateNotLoaded(false);
      return CommandResponseAction.create(new CommandScriptor() {
        public void generateScript(TBuilderContext builderContext) {
          builderContext.appendIndent();
          builderContext.append("<command type=\"refresh\" target=\"");
          builderContext.append(component.getTemplatePath());
          builderContext.append("\" targetId=\"");
          builderContext.append(component.getRefreshElementId());
          builderContext.append("\"><![CDATA[");
          builderContext.appendNewLine();

          builderContext.appendIndent();
          builderContext.appendIndent();
          builderContext.append(component.getRefreshContent());
          builderContext.appendNewLine();
          builderContext.appendNewLine();
          builderContext.appendNewLine();
          builderContext.append("]]></command>");
          builderContext.appendNewLine();
        }
      }, false, "refresh" + component.getRefreshElementId());
    }
    // The template is already loaded or its flag is null, so there is no command to send.
    return null;
  }

  public static JsCommandResponse unload(final TemplateComponent component) {
    if (component == null) {
      return null;
    }
    Boolean isNotLoaded = component.isTemplateNotLoaded();
    if (isNotLoaded != null && isNotLoaded) {
      return null;
    }
    // The component is marked not loaded before the scriptor exists, so getRefreshContent, which
    // runs inside generateScript, sees it already flagged as unloaded.
    component.setTemplateNotLoaded(true);
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"refresh\" target=\"");
        builderContext.append(component.getTemplatePath());
        builderContext.append("\" targetId=\"");
        builderContext.append(component.getRefreshElementId());
        builderContext.append("\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append(component.getRefreshContent());
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false, "refresh" + component.getRefreshElementId());
  }
}
