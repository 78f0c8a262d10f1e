/*
 * Registry of RSS template factories keyed by template name lowered with Locale.US, so lookups
 * ignore case.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.MapSequence;

public class RssTemplateContainer {
  private Map<String, RssTemplateFactory> rssTemplateFactories = MapSequence.fromMap(new HashMap<String, RssTemplateFactory>());

  public RssTemplateContainer() {
  }

  /**
   * Adds to the map without clearing it; a later factory whose name matches after lowering
   * replaces the earlier one.
   */
  public void setRssTemplateFactories(List<RssTemplateFactory> rssTemplateFactories) {
    for (RssTemplateFactory rssTemplateFactory : ListSequence.fromList(rssTemplateFactories)) {
      MapSequence.fromMap(this.rssTemplateFactories).put(getKey(rssTemplateFactory.getTemplateName()), rssTemplateFactory);
    }
  }

  /**
   * Returns null when no factory is registered under the lowered name.
   */
  public ActionFactory getRssTemplateFactory(String templateName) {
    templateName = getKey(templateName);
    ActionFactory actionFactory = null;
    if (MapSequence.fromMap(rssTemplateFactories).containsKey(templateName)) {
      actionFactory = MapSequence.fromMap(rssTemplateFactories).get(templateName);
    }
    return actionFactory;
  }

  /**
   * Same folding as RootTemplateControllerContainer: Locale.US lowering, with null kept as null.
   */
  private static String getKey(String templateName) {
    return templateName == null ? null : templateName.toLowerCase(Locale.US);
  }
}
