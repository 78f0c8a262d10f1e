/*
 * Template method getInlineClassId: passes its first argument, a string, to the shared
 * InlineClassIdMap instance and returns the id that map gives for it.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.template.TemplateModelException;

import java.util.List;

import jetbrains.mps.webr.runtime.templateComponent.InlineClassIdMap;

public class GetInlineClassIdMethod implements FreemarkerMethod {
   public String getMethodName() {
      return "getInlineClassId";
   }

   public Object exec(List arguments) throws TemplateModelException {
      String arg = (String) arguments.get(0);
      return InlineClassIdMap.getInstance().getId(arg);
   }
}
