/*
 * Template method getRequestParameter: returns the current request's value for the parameter named
 * by the first argument, giving an empty string when there is no argument, no request or no such
 * parameter.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.template.TemplateModelException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import webr.framework.controller.BaseApplication;

public class GetRequestParameter implements FreemarkerMethod {
  public String getMethodName() {
    return "getRequestParameter";
  }

  public Object exec(List list) throws TemplateModelException {
    if (list.size() <= 0) {
      return "";
    }

    HttpServletRequest request = BaseApplication.getRequest();
    if (request == null) {
      return "";
    }
    
    // getParameter yields only the first value of a parameter that has several.
    String value = request.getParameter((String) list.get(0));
    return value == null ? "" : value;
  }
}
