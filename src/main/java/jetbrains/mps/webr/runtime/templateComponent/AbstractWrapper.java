/*
 * Base for wrappers that bind themselves to a template component when constructed. By default they
 * render only an empty span placeholder that carries the element id, on its own indented line.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.Map;

import jetbrains.mps.webr.runtime.util.ParameterUtil;

import webr.framework.textBuilder.TBuilderContext;

public abstract class AbstractWrapper implements IWrapper {
    public AbstractWrapper(TemplateComponent wrappedComponent) {
        // Registers this wrapper on the component before any subclass constructor body runs.
        wrappedComponent.setWrapper(this);
    }

    public void renderTemplate(Map<String, Object> templateParameters, TBuilderContext builderContext, String elementId) {
        builderContext.appendIndent();
        builderContext.append("<span id=\"");
        builderContext.append(ParameterUtil.getParameterString(elementId));
        builderContext.append("\"></span>");
        builderContext.appendNewLine();
    }
}
