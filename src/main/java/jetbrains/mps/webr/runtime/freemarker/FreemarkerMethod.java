/*
 * A FreeMarker template method that also supplies the name it is registered under in the template
 * data model.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.template.TemplateMethodModel;

interface FreemarkerMethod extends TemplateMethodModel {
  String getMethodName();
}
