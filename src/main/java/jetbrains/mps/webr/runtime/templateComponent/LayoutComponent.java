/*
 * Template component that serves as a layout around a nested template component. The nested
 * component is set after construction and read back through getNestedTemplateComponent. LinkUtil
 * reads it to name the page template when it gathers script and stylesheet dependencies.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.Map;

public abstract class LayoutComponent extends TemplateComponent {
  private TemplateComponent nestedTemplateComponent;

  protected LayoutComponent(String layoutName, TemplateActionController actionController, Map<String, Object> templateParameters) {
    super(actionController, null, layoutName, templateParameters);
  }

  @Override
  public TemplateComponent getNestedTemplateComponent() {
    return nestedTemplateComponent;
  }

  public void setNestedTemplateComponent(TemplateComponent nestedTemplateComponent) {
    this.nestedTemplateComponent = nestedTemplateComponent;
  }

  @Override
  protected Map<String, TemplateComponent> clearOldChildrenTemplateComponents() {
    return super.clearOldChildrenTemplateComponents();
  }
}
