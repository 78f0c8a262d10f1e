/*
 * Command-accepting component with a template path, named widgets and named children.
 */
package jetbrains.mps.webr.runtime.templateComponent;

public interface ITemplateComponent extends IComponent {
    Widget getWidget(String name);

    ITemplateComponent getChild(String name);

    String getTemplatePath();
}
