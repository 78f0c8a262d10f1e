/*
 * Registry of root template controllers, looked up by template name regardless of case. Names are
 * lowered with Locale.US both when stored and when queried.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.MapSequence;

public class RootTemplateControllerContainer {
  private Map<String, RootTemplateController> rootTemplateControllerMap = MapSequence.fromMap(new HashMap<String, RootTemplateController>());

  public RootTemplateControllerContainer() {
  }

  /**
   * Adds to the existing map without clearing it. When names match after lowering, the later
   * controller in the list replaces the earlier one.
   */
  public void setRootTemplateControllers(List<RootTemplateController> rootTemplateControllers) {
    for (RootTemplateController rootTemplateController : ListSequence.fromList(rootTemplateControllers)) {
      MapSequence.fromMap(rootTemplateControllerMap).put(getKey(rootTemplateController.getTemplateName()), rootTemplateController);
    }
  }

  public boolean containsTemplate(String templateName) {
    return MapSequence.fromMap(rootTemplateControllerMap).containsKey(getKey(templateName));
  }

  public RootTemplateController getRootTemplateController(String templateName) {
    return MapSequence.fromMap(rootTemplateControllerMap).get(getKey(templateName));
  }

  /**
   * Locale.US keeps the lowering independent of the default locale; under a Turkish default, for
   * example, "I" would lower to a dotless i and "Index" would miss. A null name becomes the null
   * key, which HashMap accepts.
   */
  private static String getKey(String templateName) {
    return templateName == null ? null : templateName.toLowerCase(Locale.US);
  }
}
