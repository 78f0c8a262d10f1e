/*
 * Template method importCss: returns UrlUtil's classpath resource URI for the path in the first
 * argument, the same value getClasspathUri gives.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.template.TemplateModelException;

import java.util.List;

import webr.framework.url.UrlUtil;

public class ImportCssMethod implements FreemarkerMethod {
  public String getMethodName() {
    return "importCss";
  }

  public Object exec(List arguments) throws TemplateModelException {
    String path = (String) arguments.get(0);
    return UrlUtil.getClasspathResourceUri(path);
  }
}
