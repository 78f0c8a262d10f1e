/*
 * Callback that writes a command's script into the given builder context.
 */
package webr.framework.runtime.response;

import webr.framework.textBuilder.TBuilderContext;

public interface CommandScriptor {
  void generateScript(TBuilderContext builderContext);
}
