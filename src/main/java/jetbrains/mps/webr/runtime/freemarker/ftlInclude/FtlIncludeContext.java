/*
 * Holds, for one include call, the template component that included templates attach to as
 * children and the builder context they render into; both are fixed at construction.
 */
package jetbrains.mps.webr.runtime.freemarker.ftlInclude;

import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.textBuilder.TBuilderContext;

final class FtlIncludeContext {
    private final TemplateComponent myTemplateComponent;
    private final TBuilderContext myBuilderContext;

    FtlIncludeContext(TemplateComponent templateComponent, TBuilderContext builderContext) {
        myTemplateComponent = templateComponent;
        myBuilderContext = builderContext;
    }

    TemplateComponent getTemplateComponent() {
        return myTemplateComponent;
    }

    TBuilderContext getBuilderContext() {
        return myBuilderContext;
    }
}
