/*
 * Unchecked exception for logic errors; the cause-only constructor reuses the cause's message.
 */
package jetbrains.mps.webr.runtime.templateComponent;

public class LogicException extends RuntimeException {
  public LogicException(String message) {
    super(message);
  }

  public LogicException(Exception e) {
    super(e.getMessage(), e);
  }

  public LogicException(String message, Exception e) {
    super(message, e);
  }
}
