/*
 * Template method l10n: looks up a localized message by key through the localizer bean, passing
 * any further arguments as format parameters, then puts a backslash before each quote so the text
 * can sit inside a quoted string.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.template.TemplateModelException;

import java.util.LinkedList;
import java.util.List;

import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

public class LocalizeMessage implements FreemarkerMethod {
  public String getMethodName() {
    return "l10n";
  }

  public Object exec(List arguments) throws TemplateModelException {
    if(arguments != null && arguments.size() >= 1) {
      String key = (String)arguments.get(0);//message key
      Localizer localizer = (Localizer) ServiceLocator.getOptionalBean("localizer");
      String msg;
      if(arguments.size() > 1) {//if we have extra args besides key - they'll be used as message formatter params
        // The list is copied before the key is removed, so the caller's argument list stays
        // unchanged.
        arguments = new LinkedList(arguments);
        arguments.remove(0);
        msg = localizer.localizedMsg(key, arguments.toArray());
      } else {
        msg = localizer.localizedMsg(key, new Object[0]);
      }
      // Each double quote becomes a backslash and a double quote, so say "hi" becomes say \"hi\".
      msg = msg.replaceAll("\\\"", "\\\\\"");
      // Likewise each single quote gets a backslash, so it's becomes it\'s.
      msg = msg.replaceAll("\\'", "\\\\'");
      return msg;
    } else {
      // A null or empty argument list is rejected as a missing message key.
      throw new IllegalArgumentException("Message key is required");
    }
  }
}
