/*
 * Serializable callback that fills a bound value using a template component provider.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.io.Serializable;

public interface ValuePopulator extends Serializable {
  void populate(BoundValue value, ITemplateComponentProvider componentProvider);
}
