package jetbrains.mps.webr.runtime.templateComponent;

/**
 * Thrown when the requested page does not exist; the message is the text of the 404 answer.
 */
public class PageNotFoundException extends RuntimeException {
  public PageNotFoundException(String message) {
    // The message is stored unchanged and is shown as the 404 text.
    super(message);
  }
}
