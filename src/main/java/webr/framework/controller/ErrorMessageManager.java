/*
 * Keeps a per-session list of user-facing messages, each with a severity and an optional input
 * name. The list is stored as a session field and is created lazily on first access. All static
 * operations therefore act on the current session's collection.
 */
package webr.framework.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public final class ErrorMessageManager {

  /**
   * The session key is built from the class's toString, so it begins with "class " followed by the
   * fully qualified name.
   */
  private static final String ERROR_MESSAGES = ErrorMessageManager.class + ".ERROR_MESSAGES";

  private ErrorMessageManager() {
  }

  public static void addMessage(Serializable message, Severity severity, String input) {
    getMessages().add(new Message(message, severity, input));
  }

  public static boolean isEmpty() {
    return getMessages().isEmpty();
  }

  public static void clearMessages() {
    getMessages().clear();
  }

  /**
   * Creates and stores an empty ArrayList the first time, so callers never get null. Later calls
   * in the same session return that same collection.
   */
  public static Collection<Message> getMessages() {
    Collection<Message> errorMessages = (Collection) BaseApplication.getSessionField(ERROR_MESSAGES);
    if (errorMessages == null) {
      errorMessages = new ArrayList<Message>();
      BaseApplication.setSessionField(ERROR_MESSAGES, errorMessages);
    }
    return errorMessages;
  }

  /**
   * Each severity carries the style class that a view can apply to the message.
   */
  public enum Severity implements Serializable {
    INFO("infoSeverity"),
    ERROR("errorSeverity");

    private String myStyleClass;

    private Severity(String styleClass) {
      myStyleClass = styleClass;
    }

    public String getStyleClass() {
      return myStyleClass;
    }
  }

  /**
   * Serializable so it can live in the session along with its message payload.
   */
  public static class Message implements Serializable {
    private Serializable myMessage;
    private Severity mySeverity;
    private String myInputName; // Labeled input name
    private String propertyName;

    public Message(Serializable message, Severity severity, String inputName) {
      myMessage = message;
      mySeverity = severity;
      myInputName = inputName;
    }

    /**
     * The property name is set only through this constructor and stays null otherwise.
     */
    public Message(Serializable message, Severity severity, String inputName, String propertyName) {
      this(message, severity, inputName);
      this.propertyName = propertyName;
    }

    public Serializable getMessage() {
      return myMessage;
    }

    public Severity getSeverity() {
      return mySeverity;
    }

    public String getInputName() {
      return myInputName;
    }

    public String getPropertyName() {
      return propertyName;
    }
  }
}
