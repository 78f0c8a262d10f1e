/*
 * Provider that returns the template component it was constructed with, the same component on
 * every call.
 */
package jetbrains.mps.webr.runtime.templateComponent;

public class TemplateComponentProvider implements ITemplateComponentProvider {
  private TemplateComponent templateComponent;
  
  public TemplateComponentProvider(TemplateComponent templateComponent) {
    this.templateComponent = templateComponent;
  }

  public TemplateComponent getCurrentTemplateComponent() {
    return templateComponent;
  }
}
