/*
 * Template method getPrincipalCookie: scans the current request's cookies and returns the value of
 * the first one with the principal cookie name, or an empty string when there is none.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.template.TemplateModelException;

import java.util.List;

import javax.servlet.http.Cookie;

import webr.framework.controller.BaseApplication;

public class GetPrincipalCookie implements FreemarkerMethod {
  public String getMethodName() {
    return "getPrincipalCookie";
  }

  public Object exec(List list) throws TemplateModelException {
    Cookie[] cookies = BaseApplication.getRequest().getCookies();
    // the servlet container returns null when the request carries no cookies
    if (cookies == null) {
      return "";
    }
    for (Cookie cookie : cookies) {
      // The name match is exact and case-sensitive; with duplicate cookies, the first in the
      // container's order wins.
      if ("jetbrains.charisma.main.security.PRINCIPAL".equals(cookie.getName())) {
        return cookie.getValue();
      }
    }
    return "";
  }
}
