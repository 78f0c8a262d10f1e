/*
 * Placeholder template component that holds only a dotted path. Its children and widgets are new
 * fakes whose path appends the requested name, and adding command responses is unsupported. The
 * static getChild falls back to such a fake when a real component returns no child of that name.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import webr.framework.runtime.response.JsCommandResponse;

public class FakeTemplateComponent implements ITemplateComponent {
    private String fqName;

    public FakeTemplateComponent(String parentFqName, String name) {
        // Example: parent "page" and name "list" give "page.list"; a widget "btn" on it gets the
        // path "page.list.btn".
        fqName = parentFqName + '.' + name;
    }

    @Override
    public void addCommandResponse(JsCommandResponse commandResponse) {
        // Throws because a fake component has nowhere to send command responses.
        throw new UnsupportedOperationException();
    }

    @Override
    public Widget getWidget(String name) {
        return new WidgetFake(fqName + '.' + name);
    }

    @Override
    public ITemplateComponent getChild(String name) {
        return new FakeTemplateComponent(getTemplatePath(), name);
    }

    @Override
    public String getTemplatePath() {
        return fqName;
    }

    public static ITemplateComponent getChild(ITemplateComponent c, String name) {
        ITemplateComponent child = c.getChild(name);
        if (child == null) {
            return new FakeTemplateComponent(c.getTemplatePath(), name);
        }
        return child;
    }
}
