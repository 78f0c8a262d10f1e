/*
 * Template method getDeferredClasspathUri: takes the first argument as a path string and returns
 * UrlUtil's deferred classpath resource URI for it; an empty list fails.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.template.TemplateModelException;

import java.util.List;

import webr.framework.url.UrlUtil;

final class GetDeferredClasspathUriMethod implements FreemarkerMethod {
  public String getMethodName() {
    return "getDeferredClasspathUri";
  }

  public Object exec(List arguments) throws TemplateModelException {
    String path = (String) arguments.get(0);
    return UrlUtil.getDeferredClasspathResourceUri(path);
  }
}
