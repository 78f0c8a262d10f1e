/*
 * Single-method access point that returns the current TemplateComponent.
 */
package jetbrains.mps.webr.runtime.templateComponent;

public interface ITemplateComponentProvider {
    TemplateComponent getCurrentTemplateComponent();
}
