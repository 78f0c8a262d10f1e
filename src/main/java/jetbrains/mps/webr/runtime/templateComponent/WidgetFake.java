/*
 * Widget with no template component: the id passed in is already the full id, so it is returned as
 * given, and event names are that id, a colon and the event.
 */
package jetbrains.mps.webr.runtime.templateComponent;

public class WidgetFake extends Widget {

  public WidgetFake(String fullWidgetId) {
    widgetId = fullWidgetId;
  }

  @Override
  public String getWidgetId() {
    return widgetId;
  }

  @Override
  public String getEventName(Object eventName) {
    StringBuilder builder = new StringBuilder(widgetId);
    builder.append(':');
    builder.append(eventName);
    return builder.toString();
  }
}
