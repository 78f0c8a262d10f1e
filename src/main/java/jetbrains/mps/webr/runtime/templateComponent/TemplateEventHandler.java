/*
 * Pairs an interned event name with an optional callback and an optional security check. handle
 * runs the check first; if it returns false, a warning is logged and a localized security
 * exception is thrown. Otherwise the callback runs if one is set.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import jetbrains.exodus.util.StringInterner;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internationalization.runtime.LocalizationObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateEventHandler {
  protected static Log log = LogFactory.getLog(TemplateEventHandler.class);

  private String eventName;
  private _FunctionTypes._void_P0_E0 handler;
  private _FunctionTypes._return_P0_E0<? extends Boolean> securityConstraint;

  public TemplateEventHandler(String eventName) {
    this.eventName = StringInterner.intern(eventName);
  }

  public TemplateEventHandler(String eventName, _FunctionTypes._void_P0_E0 handler) {
    this(eventName);
    this.handler = handler;
  }

  public TemplateEventHandler(String eventName, _FunctionTypes._void_P0_E0 handler, _FunctionTypes._return_P0_E0<? extends Boolean> securityConstraint) {
    this(eventName, handler);
    this.securityConstraint = securityConstraint;
  }

  /**
   * With no security check the callback always runs, and with no callback a passing check does
   * nothing.
   */
  public void handle() {
    if (securityConstraint != null && !securityConstraint.invoke()) {
      if (log.isWarnEnabled()) {
        log.warn("No access rights for event [" + eventName + "]");
      }

      throw new LocalizedSecurityException(new LocalizationObject("TemplateEventHandler.You_have_not_enough_permissions_to_perform_the_operation_Try_to_reload_the_page_and_check_if_you_are_logged_in_If_it_doesn_t_help_please_consult_with_your_server_s_administrator", new Object[0]));
    }
    if (handler != null) {
      handler.invoke();
    }
  }

  public String getEventName() {
    return eventName;
  }
}
