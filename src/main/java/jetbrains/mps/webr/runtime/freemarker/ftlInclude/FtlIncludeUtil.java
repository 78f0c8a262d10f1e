package jetbrains.mps.webr.runtime.freemarker.ftlInclude;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.controller.BaseApplication;
import webr.framework.textBuilder.TBuilderContext;

/**
 * Renders FreeMarker files into a builder context and exposes includeHtmlTemplate to them.
 */
public class FtlIncludeUtil {
    /**
     * Shared defaults copied into every root map; entries added later affect only templates
     * processed afterwards. The plain HashMap is not synchronized.
     */
    private static final Map<String, Object> ROOT_MAP = new HashMap<String, Object>();

    private FtlIncludeUtil() {
    }

    private static Map<String, Object> createRootMap(Map<String, Object> templateParameters) {
        // Copy so the per-call method entry never lands in the shared map; a default named
        // includeHtmlTemplate is overwritten here.
        Map<String, Object> rootMap = new HashMap<String, Object>(ROOT_MAP);
        rootMap.put("includeHtmlTemplate", new IncludeHtmlTemplateMethod(templateParameters));
        return rootMap;
    }

    public static void includeFtlFile(TBuilderContext builderContext, String filePath, Map<String, Object> templateParameters) {
        try {
            Writer writer = new FtlWriter(builderContext);
            try {
                Template template = BaseApplication.getCentralManager().getFreemarkerConfiguration().getTemplate(filePath);
                TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
                // the include method reads the current context from this thread local while the template is processed
                FtlIncludeThreadLocal ftlIncludeThreadLocal = FtlIncludeThreadLocal.getInstance();
                FtlIncludeContext ftlIncludeContext = new FtlIncludeContext(currentTemplateComponent, builderContext);
                // Set before processing because includeHtmlTemplate reads it during process; a
                // nested include on the same thread overwrites it and the finally below then
                // gives the outer call its own context back.
                FtlIncludeContext outerContext = ftlIncludeThreadLocal.get();
                ftlIncludeThreadLocal.set(ftlIncludeContext);
                Map<String, Object> rootMap = createRootMap(templateParameters);
                try {
                    template.process(rootMap, writer);
                } finally {
                    if (outerContext != null) {
                        ftlIncludeThreadLocal.set(outerContext);
                    } else {
                        ftlIncludeThreadLocal.remove();
                    }
                }
            } finally {
                // Closed even when processing fails, after the thread local has already been
                // restored.
                writer.close();
            }
        } catch (IOException e) {
            // Checked exceptions are wrapped, so callers only see unchecked ones.
            throw new RuntimeException(e);
        } catch (TemplateException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Affects every later include in every thread.
     */
    public static void putInRootMap(String key, String value) {
        ROOT_MAP.put(key, value);
    }
}
