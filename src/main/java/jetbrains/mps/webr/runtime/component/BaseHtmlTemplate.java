/*
 * Builds client-side script commands as JsCommandResponse objects. Each static method wraps one
 * JavaScript statement in an execute command with a CDATA body and hands an anonymous
 * CommandScriptor to CommandResponseAction.create. The text is produced only when generateScript
 * is called with a TBuilderContext, and it reads the captured final arguments at that point. Every
 * method returns null for a null component; apart from that check, the component plays no part in
 * the output. Message text passes through JsStringUtil.stringLiteral before it is placed between
 * double quotes, while eval inserts its script unchanged.
 */
package jetbrains.mps.webr.runtime.component;

import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.RedirectException;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.runtime.response.CommandResponseAction;
import webr.framework.runtime.response.CommandScriptor;
import webr.framework.runtime.response.JsCommandResponse;
import webr.framework.textBuilder.TBuilderContext;

/**
 * Holds only static methods, which HtmlTemplate, RootHtmlTemplate and Layout inherit, so callers
 * can reach the same builders through any of those class names.
 */
public class BaseHtmlTemplate {
  /**
   * Inserts script verbatim with no escaping, so it must be complete JavaScript on its own and
   * must not contain ]]>, which would end the CDATA section early.
   */
  public static JsCommandResponse eval(final TemplateComponent component, final String script) {
    // A null component returns before any scriptor is created, so callers receive null instead of
    // a response and must handle that case.
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        // The CDATA section lets the script contain characters such as < and & without XML
        // escaping; every method below writes the same opening and closing lines.
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        // For eval(c, "a();") the builder receives appendIndent, the opening tag, a newline,
        // appendIndent, a();, two newlines, then ]]></command> and a newline, so one empty line
        // comes before the closing tag, which has no indent.
        builderContext.appendIndent();
        builderContext.append(script);
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Emits window.history.back(), which sends the browser back one entry in its history;
   * redirectBack writes exactly the same text.
   */
  public static JsCommandResponse historyBack(final TemplateComponent component) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("window.history.back();");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * The null-component check runs before the request test, so a null component returns null even
   * on a plain request that would otherwise throw. For an XMLHttpRequest the returned command
   * calls Webr.Event.redirect with the escaped location, which leaves the navigation to client
   * script.
   */
  public static JsCommandResponse redirect(final TemplateComponent component, final String location) {
    if (component == null) {
      return null;
    }
    // plain requests are redirected directly, XMLHttpRequests get a script command
    if (!ResponseFactory.isXMLHttpRequest()) {
      // Nothing is returned on this path; the exception carries location to whichever caller
      // catches RedirectException, and no line after this one runs.
      throw new RedirectException(location);
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.Event.redirect(\"");
        // location goes through JsStringUtil.stringLiteral before it lands between the double
        // quotes written on either side, as the message arguments do in the methods below.
        builderContext.append(JsStringUtil.stringLiteral(location));
        builderContext.append("\");");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Produces the same output as historyBack: a window.history.back() command, not a server-side
   * redirect.
   */
  public static JsCommandResponse redirectBack(final TemplateComponent component) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("window.history.back();");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Emits Webr.Event.reload() for the client runtime, and takes no input beyond the component used
   * for the null check.
   */
  public static JsCommandResponse reloadWindow(final TemplateComponent component) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.Event.reload();");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Shows message in the ERROR popup through a one-argument show call, so no duration is written
   * to the output.
   */
  public static JsCommandResponse showErrorMessage(final TemplateComponent component, final String message) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.ERROR.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\");");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * The duration goes straight into the call with no range check, so showErrorMessage(c, "Saved",
   * 2000) writes ERROR.show with the escaped message followed by , 2000); and zero or negative
   * values appear exactly as passed.
   */
  public static JsCommandResponse showErrorMessage(final TemplateComponent component, final String message, final int duration) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.ERROR.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\", ");
        // String.valueOf(int) gives plain decimal digits, with a leading minus for negatives and
        // no grouping separators, so the result is always a valid JavaScript number literal.
        builderContext.append(String.valueOf(duration));
        builderContext.append(");");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Writes the literal 4000, equal to MessageDurationConstants.ERROR_MESSAGE_DURATION but not read
   * from it, so changing the constant leaves this output as it is.
   */
  public static JsCommandResponse showErrorMessageDefault(final TemplateComponent component, final String message) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.ERROR.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        // The duration shares one literal with the closing parenthesis and semicolon, so the
        // output reads show("<escaped message>", 4000);.
        builderContext.append("\", 4000);");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Info messages use the SYSTEM popup, so this method and showSystemMessage(component, message)
   * write identical text.
   */
  public static JsCommandResponse showInfoMessage(final TemplateComponent component, final String message) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.SYSTEM.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\");");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Writes the same text as showSystemMessage with a duration; only the method name differs.
   */
  public static JsCommandResponse showInfoMessage(final TemplateComponent component, final String message, final int duration) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.SYSTEM.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\", ");
        builderContext.append(String.valueOf(duration));
        builderContext.append(");");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Writes the literal 3000, equal to INFO_MESSAGE_DURATION but independent of it.
   */
  public static JsCommandResponse showInfoMessageDefault(final TemplateComponent component, final String message) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.SYSTEM.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\", 3000);");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Makes a one-argument show call on the SYSTEM popup, identical to showInfoMessage(component,
   * message).
   */
  public static JsCommandResponse showSystemMessage(final TemplateComponent component, final String message) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.SYSTEM.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\");");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * The duration is appended as digits after the escaped message, so 5000 gives show("<escaped
   * message>", 5000);.
   */
  public static JsCommandResponse showSystemMessage(final TemplateComponent component, final String message, final int duration) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.SYSTEM.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\", ");
        builderContext.append(String.valueOf(duration));
        builderContext.append(");");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Writes the literal 3000, equal to SYSTEM_MESSAGE_DURATION but not linked to it.
   */
  public static JsCommandResponse showSystemMessageDefault(final TemplateComponent component, final String message) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.SYSTEM.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\", 3000);");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Targets the INLINE_SYSTEM popup and otherwise writes the same layout as showSystemMessage.
   */
  public static JsCommandResponse showInlineSystemMessage(final TemplateComponent component, final String message) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.INLINE_SYSTEM.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\");");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Inline variant with an explicit duration, written through String.valueOf like the other
   * duration overloads.
   */
  public static JsCommandResponse showInlineSystemMessage(final TemplateComponent component, final String message, final int duration) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.INLINE_SYSTEM.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\", ");
        builderContext.append(String.valueOf(duration));
        builderContext.append(");");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Writes the literal 3000, equal to INLINE_SYSTEM_MESSAGE_DURATION but not linked to it.
   */
  public static JsCommandResponse showInlineSystemMessageDefault(final TemplateComponent component, final String message) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.event.PopupMessage.INLINE_SYSTEM.show(\"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\", 3000);");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Emits Webr.ErrorMessage.closePopup(), which calls a different client object from the
   * PopupMessage calls above and takes no message.
   */
  public static JsCommandResponse closeErrorsPopup(final TemplateComponent component) {
    if (component == null) {
      return null;
    }
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.ErrorMessage.closePopup();");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }
}
