/*
 * Checks that an ftl file which includes a nested template component still renders correctly after
 * that nested include. Inner renders inner.ftl and is registered under the name FtlInner. The
 * outer component is an anonymous Inner that renders outer.ftl instead, and its whole output must
 * be "in+in".
 */
package jetbrains.mps.webr.runtime.freemarker.ftlInclude;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import jetbrains.mps.webr.runtime.servlet.RunningWebapp;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateDependency;
import jetbrains.mps.webr.runtime.templateComponent.TemplateDependencyManager;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.junit.Test;

import webr.framework.textBuilder.TBuilderContext;

public class FtlIncludeUtilTest {
  /**
   * Classpath folder of the ftl files, prefixed to each file name passed to includeFtlFile.
   */
  private static final String DIR = "jetbrains/mps/webr/runtime/freemarker/ftlInclude/";

  /**
   * Template component that renders inner.ftl with its own parameters; it passes null as the first
   * super argument.
   */
  public static class Inner extends TemplateComponent {
    public Inner(TemplateComponent parent, String refName, Map<String, Object> templateParameters) {
      super(null, parent, refName, templateParameters);
    }

    protected void renderTemplate(Map<String, Object> templateParameters, TBuilderContext builderContext) {
      FtlIncludeUtil.includeFtlFile(builderContext, DIR + "inner.ftl", templateParameters);
    }
  }

  @Test
  public void includeAfterANestedFtlFileKeepsTheOuterContext() throws Exception {
    RunningWebapp.url("/");
    TemplateDependencyManager manager = (TemplateDependencyManager) ServiceLocator.getBean("templateDependencyManager");
    TemplateDependency inner = new TemplateDependency();
    inner.setName("FtlInner");
    inner.setClassName(Inner.class.getName());
    // Replaces the shared manager's whole dependency list, keeping the greeting component's entry
    // next to FtlInner.
    manager.setTemplateDependencies(Arrays.asList(manager.getTemplateJsDependency("example.GreetingComponent"), inner));
    // A component with no parent, named FtlOuter, that renders outer.ftl.
    TemplateComponent outer = new Inner(null, "FtlOuter", TemplateComponent.newParamsMap()) {
      protected void renderTemplate(Map<String, Object> templateParameters, TBuilderContext builderContext) {
        FtlIncludeUtil.includeFtlFile(builderContext, DIR + "outer.ftl", templateParameters);
      }
    };
    assertEquals("in+in", outer.asString());
  }
}
