/*
 * Something that accepts JS command responses through addCommandResponse.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import webr.framework.runtime.response.JsCommandResponse;

public interface IComponent {
    void addCommandResponse(JsCommandResponse commandResponse);
}
