/*
 * Wraps a CommandScriptor as a command response and delegates script generation to it. An optional
 * id decides equality and hash code. A composite's set therefore keeps only one action per id.
 */
package webr.framework.runtime.response;

import webr.framework.textBuilder.TBuilderContext;

public class CommandResponseAction extends JsCommandResponse {

  private boolean rebuildTree = false;
  private CommandScriptor commandScriptor;
  private Object id = null;

  private CommandResponseAction(CommandScriptor commandScriptor, boolean rebuildTree, Object id) {
    this.commandScriptor = commandScriptor;
    this.rebuildTree = rebuildTree;
    this.id = id;
  }

  @Override
  protected void generateScript(TBuilderContext builderContext) {
    commandScriptor.generateScript(builderContext);
  }

  @Override
  public boolean isRequiresRebuildTemplateParameters() {
    return rebuildTree;
  }

  @Override
  public int hashCode() {
    // Must stay consistent with equals: with an id, the hash comes from the id; without one, it is
    // the identity hash.
    return id == null ? super.hashCode() : id.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CommandResponseAction)) {
      return false;
    }
    // Without an id, equality falls back to the identity comparison that JsCommandResponse
    // inherits from Object.
    if (id == null) {
      return super.equals(obj);
    }
    // With an id, only ids are compared, so the scriptor and the rebuild flag play no part.
    return id.equals(((CommandResponseAction) obj).id);
  }

  public static CommandResponseAction create(CommandScriptor commandScriptor, boolean rebuildTree) {
    return new CommandResponseAction(commandScriptor, rebuildTree, null);
  }

  /**
   * Two actions created with the same commandId are equal, so a JsCompositeCommandResponse keeps
   * only the first one added.
   */
  public static CommandResponseAction create(CommandScriptor commandScriptor, boolean rebuildTree, Object commandId) {
    return new CommandResponseAction(commandScriptor, rebuildTree, commandId);
  }
}
