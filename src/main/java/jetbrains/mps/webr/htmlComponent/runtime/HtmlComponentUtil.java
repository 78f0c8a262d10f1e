package jetbrains.mps.webr.htmlComponent.runtime;

import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

/**
 * Writes the template data the client scripts read from a rendered part.
 */
public class HtmlComponentUtil {

  /**
   * Inside an open tag: the path of the template that renders it.
   */
  public static void addTemplateParamAttributes(TBuilderContext builderContext) {
    // Must be called while a start tag is still open, because it writes an attribute. The path is
    // HTML-escaped.
    builderContext.append(" tp=\"" + HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().getTemplatePath()) + "\"");
  }

  public static void addTemplatePaths(TBuilderContext builderContext, TemplateComponent templateComponent) {
    // Posts the component's template path back in the hidden field "__templatePath".
    builderContext.append("<input type=\"hidden\" name=\"__templatePath\" value=\"" + HtmlStringUtil.html(templateComponent.getTemplatePath()) + "\"/>");
    builderContext.appendNewLine();
  }

  public static void addResponseTimeJs(TBuilderContext builderContext) {
    // Milliseconds since the context's init time. For example, init at 1000 and now at 1250 writes
    // 250.
    builderContext.append("<script type=\"text/javascript\">var webrResponseTime = " + (System.currentTimeMillis() - builderContext.getInitTime()) + ";</script>");
    builderContext.appendNewLine();
  }
}
