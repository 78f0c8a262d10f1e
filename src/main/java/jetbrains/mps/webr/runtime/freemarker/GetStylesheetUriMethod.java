/*
 * Template method getStylesheetUri: takes the first argument as a stylesheet name and returns
 * UrlUtil's resource URI for it; an empty argument list fails on get(0).
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.template.TemplateModelException;

import java.util.List;

import webr.framework.url.UrlUtil;

final class GetStylesheetUriMethod implements FreemarkerMethod {
  public String getMethodName() {
    return "getStylesheetUri";
  }

  public Object exec(List arguments) throws TemplateModelException {
    String stylesheetName = (String) arguments.get(0);
    return UrlUtil.getResourceUri(stylesheetName);
  }
}
