/*
 * Creates template components either standalone or under a parent, with an id and a parameter map.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.Map;

public interface ITemplateFactory {
    TemplateComponent create();

    TemplateComponent create(TemplateComponent parentComponent, String id, Map<String, Object> parameters);
}
