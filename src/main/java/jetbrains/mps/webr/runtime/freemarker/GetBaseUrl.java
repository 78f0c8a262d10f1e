/*
 * Template method getBaseUrl: ignores its arguments and returns the base URL from the
 * hostToBaseUrlConfiguration bean, looked up through the service locator on every call.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.template.TemplateModelException;

import java.util.List;

import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.url.HostToBaseUrlConfiguration;

public class GetBaseUrl implements FreemarkerMethod {
  public String getMethodName() {
    return "getBaseUrl";
  }

  public Object exec(List list) throws TemplateModelException {
    return ((HostToBaseUrlConfiguration) ServiceLocator.getBean("hostToBaseUrlConfiguration")).getBaseUrl();
  }
}
