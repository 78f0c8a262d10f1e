/*
 * Wrapper that decides, for each builder context, whether a component renders unwrapped, and that
 * renders the template into the context for a given element id.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.Map;

import webr.framework.textBuilder.TBuilderContext;

public interface IWrapper {

    public boolean shouldRenderUnWrapped(TBuilderContext builderContext);

    public void renderTemplate(Map<String, Object> templateParameters, TBuilderContext builderContext, String elementId);
}
