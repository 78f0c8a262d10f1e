/*
 * Renders a template closure into a string. A fresh TBuilderContext gets the current window id
 * unless noWindowId is set, and takes the given template component as its current one (null in the
 * two-argument form). It is then passed to the closure, and its accumulated text is returned.
 */
package jetbrains.mps.webr.runtime.util;

import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.controller.BaseApplication;
import webr.framework.textBuilder.TBuilderContext;

public abstract class ContentBuilder {
  public abstract void doRender(TBuilderContext context);

  public static String toString(_FunctionTypes._void_P1_E0<? super TBuilderContext> renderClosure, boolean noWindowId, TemplateComponent dummyComponent) {
    TBuilderContext builder = new TBuilderContext();
    if (!noWindowId) {
      builder.setWindowId(BaseApplication.getCurrentWindowId());
    }
    builder.pushCurrentTemplateComponent(dummyComponent);
    renderClosure.invoke(builder);
    return builder.getText();
  }

  public static String toString(_FunctionTypes._void_P1_E0<? super TBuilderContext> renderClosure, boolean noWindowId) {
    return toString(renderClosure, noWindowId, null);
  }
}
