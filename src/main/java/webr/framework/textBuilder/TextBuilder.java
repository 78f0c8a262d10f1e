/*
 * Renders text from a root map: subclasses write into a TBuilderContext in doGenerateText, and
 * getText returns that context's collected text. The one-argument getText makes a fresh context
 * and brackets the run with thread-context setup and a close in finally; the two-argument form
 * does neither.
 */
package webr.framework.textBuilder;

import java.util.Map;

import jetbrains.mps.webr.runtime.builderContext.BuilderThreadContext;

public abstract class TextBuilder {

  protected TextBuilder() {
  }

  protected abstract void doGenerateText(Map<String, Object> rootMap, TBuilderContext context);

  /**
   * @see TextBuilder#getText(Map, TBuilderContext)
   */
  public final String getText(Map<String, Object> rootMap) {
    final TBuilderContext builderContext = new TBuilderContext();
    BuilderThreadContext.initNonLocalBuilderThreadContext();
    try{
        return getText(rootMap, builderContext);
    } finally {
        BuilderThreadContext.close();
    }
  }

  public final String getText(Map<String, Object> rootMap, TBuilderContext builderContext) {
    generateText(rootMap, builderContext);
    return builderContext.getText();
  }

  final void generateText(Map<String, Object> rootMap, TBuilderContext builderContext) {
    doGenerateText(rootMap, builderContext);
  }
}
