/*
 * Builds responses for script-driven clients. Each response is a CommandResponseAction whose
 * scriptor writes one XML <command> element with a CDATA body. An "execute" command carries
 * JavaScript to run. A "message" command carries a JavaScript array of message objects. The
 * not-found, forbidden and internal-error responses differ only in how they are logged; all three
 * share one error-message command. The do-nothing response also flushes any messages pending in
 * ErrorMessageManager.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.util.ArrayList;
import java.util.List;

import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.ErrorMessageManager;
import webr.framework.runtime.response.CommandResponseAction;
import webr.framework.runtime.response.CommandScriptor;
import webr.framework.runtime.response.ResponseAction;
import webr.framework.textBuilder.TBuilderContext;

public class JsResponseFactory extends ResponseFactory {
  /**
   * System property giving the maximum delay, in seconds, before a client reloads after
   * reconnecting.
   */
  private static String AUTO_RELOAD = "jetbrains.mps.webr.autoReload";
  protected static Log log = LogFactory.getLog(JsResponseFactory.class);


  protected JsResponseFactory() {
    super();
  }


  /**
   * The script is inserted as is, without escaping, and followed by a ";". The caller must supply
   * valid JavaScript.
   */
  public CommandResponseAction getEvalResponse(final String script) {
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();

        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append(script);
        builderContext.append(";");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * Logs at error level, the same as getInternalServerErrorResponse; getForbiddenResponse logs at
   * warn level instead.
   */
  public ResponseAction getNotFoundResponse(String message) {
    if (log.isErrorEnabled()) {
      log.error(message);
    }
    return getShowErrorResponse(message);
  }

  public CommandResponseAction getForbiddenResponse(String message) {
    if (log.isWarnEnabled()) {
      log.warn(message);
    }
    return getShowErrorResponse(message);
  }

  public ResponseAction getInternalServerErrorResponse(String message) {
    if (log.isErrorEnabled()) {
      log.error(message);
    }
    return getShowErrorResponse(message);
  }

  public ResponseAction getRedirectSelfResponse() {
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
   * The message is escaped with JsStringUtil.stringLiteral so it can sit inside a double-quoted
   * JavaScript string. The severity is always Webr.ErrorMessage.ERROR, and clear="true" is set on
   * the command.
   */
  private CommandResponseAction getShowErrorResponse(final String message) {
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();

        builderContext.append("<command type=\"message\" clear=\"");
        builderContext.append(Boolean.valueOf(true));
        builderContext.append("\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("[{message: \"");
        builderContext.append(JsStringUtil.stringLiteral(message));
        builderContext.append("\", severity: Webr.ErrorMessage.ERROR}];");
        builderContext.appendNewLine();

        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }

  /**
   * When the property is set, the client reloads after a random delay of at least 10 seconds. For
   * example, with a maximum of 60 and Math.random() = 0.5, the delay is 10 + 50 * 0.5 = 35.
   * Because Math.random() is below 1 and the cast truncates, the delay stays under the maximum
   * when the maximum is above 10. When the property is not set, the client is shown a localized
   * notice instead.
   */
  public CommandResponseAction getReconnectedResponse() {
    final Integer maxSecondsToWait = Integer.getInteger(AUTO_RELOAD);
    if (maxSecondsToWait != null) {
      final int minSecondsToWait = 10;
      // Computed once per call and captured by the scriptor, so writing the same response again
      // reuses the same delay.
      final int secondsToWait = (int) (minSecondsToWait + (maxSecondsToWait - minSecondsToWait) * Math.random());
      return CommandResponseAction.create(new CommandScriptor() {
        public void generateScript(TBuilderContext builderContext) {
          builderContext.appendIndent();

          builderContext.append("<command type=\"execute\" clear=\"");
          builderContext.append(Boolean.valueOf(true));
          builderContext.append("\"><![CDATA[");
          builderContext.appendNewLine();

          builderContext.appendIndent();
          builderContext.append("Webr.event.ResponseServerEventListener.reloadDelayed(");
          builderContext.append(String.valueOf(secondsToWait));
          builderContext.append(");");
          builderContext.appendNewLine();

          builderContext.appendNewLine();
          builderContext.append("]]></command>");
          builderContext.appendNewLine();
        }
      }, false);
    } else {
      return CommandResponseAction.create(new CommandScriptor() {
        public void generateScript(TBuilderContext builderContext) {
          builderContext.appendIndent();

          builderContext.append("<command type=\"execute\" clear=\"");
          builderContext.append(Boolean.valueOf(true));
          builderContext.append("\"><![CDATA[");
          builderContext.appendNewLine();

          builderContext.appendIndent();
          builderContext.append("Webr.event.ResponseServerEventListener.disconnectedMessage(\"");
          // The localized "Reload now" text is wrapped in a link and passed as the argument of the
          // outer message. The whole result is then escaped as one string literal.
          builderContext.append(JsStringUtil.stringLiteral(
                  ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("JsResponseFactory.Connection_Restored_{Reload_now}", new Object[]{"<a href=\"javascript:reload();\">" + ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("JsResponseFactory.Reload_now", new Object[0]) + "</a>"})
          ));
          builderContext.append("\");");
          builderContext.appendNewLine();

          builderContext.appendNewLine();
          builderContext.append("]]></command>");
          builderContext.appendNewLine();
        }
      }, false);
    }
  }

  /**
   * The default response is the do-nothing response, so messages that are still pending are still
   * delivered.
   */
  public ResponseAction getDefaultResponse() {
    return getDoNothingResponse();
  }

  public ResponseAction getDoNothingResponse() {
    ResponseAction responseAction;
    // Pending messages take priority over the no-op command. They are cleared once the response
    // has been built, so they are sent only once.
    if (!ErrorMessageManager.isEmpty()) {
      responseAction = getShowErrorMessagesResponse(ErrorMessageManager.getMessages());
      ErrorMessageManager.clearMessages();
    } else {
      // The command body is a bare string-literal statement, which does nothing when the client
      // runs it.
      responseAction =
              CommandResponseAction.create(new CommandScriptor() {
                public void generateScript(TBuilderContext builderContext) {
                  builderContext.appendIndent();

                  builderContext.append("<command type=\"execute\"><![CDATA[");
                  builderContext.appendNewLine();

                  builderContext.appendIndent();
                  builderContext.append("\"JetBrains rulez\";");
                  builderContext.appendNewLine();

                  builderContext.appendNewLine();
                  builderContext.append("]]></command>");
                  builderContext.appendNewLine();
                }
              }, false);
    }
    return responseAction;
  }

  public CommandResponseAction getShowErrorMessagesResponse(final Iterable<ErrorMessageManager.Message> messages) {
    // The scriptor reads this copy rather than the passed iterable. Clearing the message manager
    // afterwards, as getDoNothingResponse does, therefore does not change what gets written.
    final List<ErrorMessageManager.Message> messagesCopy = ListSequence.fromList(new ArrayList<ErrorMessageManager.Message>());
    ListSequence.fromList(messagesCopy).addSequence(Sequence.fromIterable(messages));
    CommandResponseAction responseAction = CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();

        builderContext.append("<command type=\"message\" clear=\"");
        builderContext.append(Boolean.valueOf(true));
        builderContext.append("\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("[");
        // Puts commas only between entries: two messages give "[{...},{...}]", and none gives
        // "[]".
        boolean first = true;
        for (ErrorMessageManager.Message message : ListSequence.fromList(messagesCopy)) {
          if (!first) {
            builderContext.append(",");
          } else {
            first = false;
          }
          builderContext.append("{message: \"");
          // String.valueOf turns a null message into the text "null" rather than failing.
          builderContext.append(JsStringUtil.stringLiteral(String.valueOf(message.getMessage())));
          builderContext.append("\", severity: \"");
          builderContext.append(JsStringUtil.stringLiteral(message.getSeverity().getStyleClass()));
          builderContext.append("\", inputName: \"");
          // A null input name is written as an empty string.
          builderContext.append(JsStringUtil.stringLiteral(message.getInputName() != null ? message.getInputName() : ""));
          builderContext.append("\", propertyName: \"");
          builderContext.append(JsStringUtil.stringLiteral(message.getPropertyName()));
          builderContext.append("\"}");
        }
        builderContext.append("];");
        builderContext.appendNewLine();

        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
    return responseAction;
  }

  /**
   * The URL is escaped so it can sit inside the double-quoted argument of Webr.Event.redirect.
   */
  public ResponseAction getRedirectResponse(final String actionUrl) {
    return CommandResponseAction.create(new CommandScriptor() {
      public void generateScript(TBuilderContext builderContext) {
        builderContext.appendIndent();

        builderContext.append("<command type=\"execute\"><![CDATA[");
        builderContext.appendNewLine();

        builderContext.appendIndent();
        builderContext.append("Webr.Event.redirect(\"");
        builderContext.append(JsStringUtil.stringLiteral(actionUrl));
        builderContext.append("\");");
        builderContext.appendNewLine();

        builderContext.appendNewLine();
        builderContext.append("]]></command>");
        builderContext.appendNewLine();
      }
    }, false);
  }
}
