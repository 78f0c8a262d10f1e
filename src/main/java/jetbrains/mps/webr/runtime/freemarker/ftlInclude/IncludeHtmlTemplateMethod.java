/*
 * Renders a named template as a child of the component currently being included, as a method that
 * templates can call. It reads its parent component and builder context from the thread's include
 * context rather than from its arguments, so it only works while an include has set that context
 * on the same thread.
 */
package jetbrains.mps.webr.runtime.freemarker.ftlInclude;

import freemarker.template.TemplateMethodModel;

import java.util.List;
import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.textBuilder.TBuilderContext;

final class IncludeHtmlTemplateMethod implements TemplateMethodModel {
    private final Map<String, Object> myTemplateParameters;

    IncludeHtmlTemplateMethod(Map<String, Object> templateParameters) {
        myTemplateParameters = templateParameters;
    }

    @Override
    public Object exec( List list) {
        String templateName = (String) list.get(0);

        FtlIncludeThreadLocal ftlIncludeThreadLocal = FtlIncludeThreadLocal.getInstance();
        FtlIncludeContext ftlIncludeContext = ftlIncludeThreadLocal.get();
        TBuilderContext builderContext = ftlIncludeContext.getBuilderContext();
        TemplateComponent parentTemplateComponent = ftlIncludeContext.getTemplateComponent();


        TemplateComponent childTemplateComponent = TemplateComponent.create(templateName, parentTemplateComponent, templateName, myTemplateParameters);
        childTemplateComponent.setRefName(templateName);
        parentTemplateComponent.addChildTemplateComponent(templateName, childTemplateComponent);

        TemplateComponent.buildTemplateComponent(childTemplateComponent, builderContext);

        // Returns an empty string because the child's output is written straight into the builder
        // context, not into the calling template's text.
        return "";
    }
}
