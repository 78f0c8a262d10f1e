/*
 * Links a short widget id to its owning template component. Full ids and event names are built
 * from the component's full labeled input name for that id, and command responses are passed on to
 * the component.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.io.Serializable;

import jetbrains.exodus.util.StringBuilderSpinAllocator;
import jetbrains.exodus.util.StringInterner;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.runtime.response.JsCommandResponse;

public class Widget implements IComponent, Serializable {

  protected static Log log = LogFactory.getLog(Widget.class);

  private TemplateComponent templateComponent;
  protected String widgetId;

  Widget(TemplateComponent templateComponent, String widgetId) {
    this.templateComponent = templateComponent;
    this.widgetId = StringInterner.intern(widgetId);
  }

  /**
   * Leaves templateComponent and widgetId unset; subclasses such as WidgetFake assign widgetId
   * themselves and override the methods that would use the component.
   */
  protected Widget() {
  }

  public TemplateComponent getTemplateComponent() {
    return templateComponent;
  }

  public String getWidgetId() {
    return templateComponent.getFullLabeledInputName(widgetId);
  }

  /**
   * Produces the component's full name for widgetId, then a colon, then eventName; for example,
   * event "click" ends the result with ":click". The builder comes from a shared allocator, and
   * the finally block returns it even if building throws.
   */
  public String getEventName(Object eventName) {
    StringBuilder builder = StringBuilderSpinAllocator.alloc();
    try {
      templateComponent.getFullLabeledInputName(builder, widgetId);
      builder.append(':');
      builder.append(eventName);
      return builder.toString();
    } finally {
      StringBuilderSpinAllocator.dispose(builder);
    }
  }

  @Override
  public void addCommandResponse(JsCommandResponse commandResponse) {
    templateComponent.addCommandResponse(commandResponse);
  }

  /**
   * A null response is skipped with no message; a warning is logged only when a real response has
   * no component to receive it.
   */
  public static void addCommandResponseSafe(IComponent c, JsCommandResponse commandResponse) {
    if (c != null && commandResponse != null) {
      c.addCommandResponse(commandResponse);
    } else if (c == null && commandResponse != null && log.isWarnEnabled()) {
      log.warn("Try to add commandResponse for null component.");
    }
  }

  public static String getWidgetId(Widget widget) {
    // A null widget yields the empty string instead of failing.
    return widget == null ? "" : widget.getWidgetId();
  }
}
