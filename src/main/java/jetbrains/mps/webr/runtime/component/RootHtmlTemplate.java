/*
 * Adds setWindowTitle, which returns an execute command that assigns document.title on the client,
 * or null for a null component. The title passes through HtmlStringUtil.html and is appended
 * between saveBuffer and restoreBuffer, so the escape kind given to restoreBuffer applies to that
 * text alone.
 */
package jetbrains.mps.webr.runtime.component;

import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.function.HtmlStringUtil;
import webr.framework.runtime.response.CommandResponseAction;
import webr.framework.runtime.response.CommandScriptor;
import webr.framework.runtime.response.JsCommandResponse;
import webr.framework.textBuilder.TBuilderContext;

public class RootHtmlTemplate extends HtmlTemplate {
  public static JsCommandResponse setWindowTitle(final TemplateComponent component, final String title) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("document.title = \"");
        // the buffered title is escaped as a string literal on restore
        builderContext.saveBuffer();
        {
          builderContext.append(HtmlStringUtil.html(title));
        }
        builderContext.restoreBuffer(HtmlStringUtil.EscapeKind.ESCAPE_STRING_LITERAL);
        // The closing quote and semicolon are appended after restoreBuffer, so they stay outside
        // the escaped text, like the opening quote written before saveBuffer.
        builderContext.append("\";");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }
}
