/*
 * Bundles several command responses into one XML reply wrapped in a commands element. Commands
 * keep insertion order and are deduplicated by their equals and hashCode. Each child contributes
 * its cached text through doGenerateScript. The composite asks for a template-parameter rebuild
 * when any child does.
 */
package webr.framework.runtime.response;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.textBuilder.TBuilderContext;

public class JsCompositeCommandResponse extends JsCommandResponse {
  private static final Log log = LogFactory.getLog(JsCompositeCommandResponse.class);
  private Set<JsCommandResponse> myCommands = null;

  /**
   * Does not check whether the command's content was built. A command without content is generated
   * inside the composite's own context.
   */
  public void addCommand(JsCommandResponse command) {
    getCommands().add(command);
  }
  public void addCommand(JsCommandResponse command, TemplateComponent templateComponent) {
    // Commands must already be built, for example via prebuildContent. Otherwise the command is
    // dropped, and a warning is logged when warn logging is enabled.
    if (command.contentNotGenerated()) {
      if (log.isWarnEnabled()) {
        try {
          // Throwing and catching here captures the current stack, so the warning shows the caller
          // that tried to add the command.
          throw new Throwable();
        } catch (Throwable t) {
          log.warn("Refusing to add command with not generated content.", t);
        }
      }
    } else {
      // The template component is set only when the set accepted the command. A duplicate keeps
      // the component it already had.
      if(getCommands().add(command)){
          command.setTemplateComponent(templateComponent);
      }
    }
  }

  public boolean isEmpty() {
    return myCommands == null || myCommands.isEmpty();
  }

  @Override
  public void doAction(HttpServletResponse response) throws IOException {
    // An empty composite is treated as an error rather than sent as an empty commands element.
    if (isEmpty()) {
      throw new IllegalStateException("There're no commands inside composite command.");
    }
    super.doAction(response);
  }

  protected void generateScript(TBuilderContext builderContext) {
    builderContext.append("<commands>");
    builderContext.appendNewLine();
    for (JsCommandResponse command : getCommands()) {
      command.doGenerateScript(builderContext);
    }
    builderContext.append("</commands>");
  }

  private Set<JsCommandResponse> getCommands() {
    if (myCommands == null) {
      myCommands = new LinkedHashSet<JsCommandResponse>();
    }
    return myCommands;
  }

  @Override
  public boolean isRequiresRebuildTemplateParameters() {
    // getCommands creates the set if it is missing, so an empty composite returns false here.
    for (JsCommandResponse c : getCommands()) {
      if (c.isRequiresRebuildTemplateParameters()) {
        return true;
      }
    }
    return false;
  }
}
