/*
 * Creates RemovedOnRender template components. It builds either a standalone root named
 * "RemovedOnRender" with no parent or controller, or a child with a given parent, name and
 * parameter map.
 */
package jetbrains.mps.webr.runtime.error;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class RemovedOnRender_RootHtmlTemplateFactory implements ITemplateFactory {

  public TemplateComponent create() {
    return new RemovedOnRender_RootHtmlTemplateComponent();

  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new RemovedOnRender_RootHtmlTemplateComponent(parent, name, params);
  }
}
